/*
 * Drives the plug-in end to end through Session. Each test starts a server on a temporary folder
 * with a config and feeds it console lines through send: joins, quits, player and console
 * commands, ticks and permission grants. It then asserts on the printed text and on files that
 * shell commands append to. record and recorded pair up, so the lines in <word>.txt show how often
 * a Shell_cmd ran and with which params.
 */
package com.galvavio.minecraft.va_shellreact;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.command.CommandSender;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Session;

/** The jobs of VA_shellreact, driven through the stand-in server's console lines. */
class VA_shellreactTest {
	/**
	 * JUnit makes a new folder for each test, and every session started within that test shares
	 * it.
	 */
	@TempDir
	Path dir;

	private Session start(String config) throws Exception {
		// A non-null config goes under a Settings map that already names the linux platform.
		// Configs that open with two-space keys, such as "  Quiet: true", add to Settings, and
		// top-level sections follow them; "" gives just that Settings block.
		return new Session(dir.toFile(), "VA_shellreact", config == null ? null : "Settings:\n  Platform: linux\n" + config);
	}

	/** What a session printed, without the ANSI colours of the console. */
	private static String plain(String text) {
		return text.replaceAll("\u001B\\[[0-9;]*m", "");
	}

	/** A shell command that appends its words and the params to the file <word>.txt. */
	private String record(String word) {
		// The >> appends, and params the plug-in adds after the file name become further words for
		// echo. With Default_params world, Shell_cmd record("backup") writes the line "backup
		// world".
		return "echo " + word + " >> " + dir.resolve(word + ".txt");
	}

	private String recorded(String word) throws Exception {
		Path file = dir.resolve(word + ".txt");
		// Empty when the command never ran, which assertEquals("", ...) relies on to show that
		// nothing fired yet.
		return Files.exists(file) ? Files.readString(file) : "";
	}

	private static String section(String name, String message, String shell, String console) {
		return name + ":\n  Active: true\n  Message_out: " + message + "\n  Shell_cmd: " + shell + "\n  Console_cmd: "
				+ console + "\n";
	}

	@Test
	void enableWritesDefaultsThenRunsTheStartActions() throws Exception {
		try (Session s = start(null)) {
			// With no config the plug-in writes its defaults, in which command entry 0 is
			// inactive.
			assertTrue(s.started.contains("[VA_shellreact] Using Vault for permissions hook."), s.started);
			String defaults = Files.readString(dir.resolve("plugins/VA_shellreact/config.yml"));
			assertTrue(defaults.contains("Commands:\n  0:\n    Active: false"), defaults);
		}
		try (Session s = start(section("Server_start", "Up and running", record("start"), "say started"))) {
			String started = plain(s.started);
			assertTrue(started.contains("Server Start      Monitor Active"), started);
			assertTrue(started.contains("[VA_shellreact] Up and running") && started.contains("[Server] started"), started);
			// The start's shell command has not run after 99 ticks, and it has after one more.
			s.send("tick 99");
			assertEquals("", recorded("start"));
			s.send("tick 1");
			assertEquals("start\n", recorded("start"));
		}
	}

	@Test
	void srReloadsForAdminsAndTheConsoleOnly() throws Exception {
		try (Session s = start("")) {
			s.send("join alice world 0 64 0");
			assertFalse(s.send("alice: /sr").contains("Reloaded"));
			// Without the admin node alice's /sr prints no Reloaded; once she has the node, the
			// /shellreact name works as well.
			assertTrue(s.send("perm alice shellreact.admin", "alice: /shellreact").contains("[alice] Reloaded"));
			assertTrue(plain(s.send("sr")).contains("[VA_shellreact] Reloaded"));
			// a command block takes the console's path
			s.server.dispatchCommand(new CommandSender() {
				public void sendMessage(String message) {
					System.out.println("[@] " + message);
				}

				public String getName() {
					return "@";
				}

				public boolean isOp() {
					return true;
				}

				public boolean hasPermission(String name) {
					return true;
				}
			}, "sr");
			// An empty send only collects what the dispatch above printed.
			assertTrue(plain(s.send()).contains("[VA_shellreact] Reloaded"));
		}
	}

	@Test
	void joinQuitAndVacantRunTheirActionsWithinTheirCoolDowns() throws Exception {
		String config = "  Player_quit_cool: 60\n  Server_vacant_cool: 1\n"
				+ section("Player_join", "'&aWelcome'", record("join"), "say hello")
				+ section("Player_quit", "A player left", record("quit"), "none")
				+ section("Server_vacant", "Nobody is on", record("vacant"), "none");
		try (Session s = start(config)) {
			String joined = plain(s.send("join alice world 0 64 0", "tick 1"));
			// The join message goes to alice herself, while the Console_cmd "say hello" shows as
			// the server speaking.
			assertTrue(joined.contains("[alice] Welcome") && joined.contains("[Server] hello"), joined);
			assertEquals("join\n", recorded("join"));
			s.send("join bob world 0 64 0");
			assertTrue(plain(s.send("quit bob")).contains("[VA_shellreact] A player left"));
			// bob's second quit falls within Player_quit_cool of the first, so no message. alice's
			// quit then leaves one player counted and schedules the vacancy check.
			assertFalse(s.send("join bob world 0 64 0", "quit bob", "quit alice").contains("A player left"));
			// a join within Server_vacant_cool (20 ticks) keeps the server from being vacant
			assertFalse(s.send("join carol world 0 64 0", "tick 20").contains("Nobody is on"));
			// carol's join raised the vacancy counter, so the check scheduled by alice's quit
			// found itself stale. carol's quit schedules a fresh check, which fires by tick 21.
			assertTrue(plain(s.send("quit carol", "tick 21")).contains("[VA_shellreact] Nobody is on"));
			assertEquals("quit\n", recorded("quit"));
			// Quit and vacant each ran their shell command once in the whole test.
			assertEquals("vacant\n", recorded("vacant"));
		}
	}

	@Test
	void eachEventRunsItsOwnSreactCmd() throws Exception {
		String config = "  Server_vacant_cool: 1\nCommands:\n  0:\n    Active: true\n    Cmd_name: mark\n    Shell_cmd: "
				+ record("mark") + "\n";
		for (String event : new String[] {"Server_start", "Player_join", "Player_quit", "Server_vacant", "Server_stop"}) {
			// Each event's Sreact_cmd runs command entry 0 with the event name as its args. mark's
			// Shell_cmd therefore appends "mark <event>", and the file keeps the order in which
			// the events fired.
			config += event + ":\n  Active: true\n  Console_cmd: say " + event + "\n  Sreact_cmd: mark " + event + "\n";
		}
		try (Session s = start(config)) {
			// Server_vacant_cool 1 means a 20-tick check, so tick 21 after alice's quit lets the
			// vacant actions run before stop.
			s.send("tick 1", "join alice world 0 64 0", "tick 1", "quit alice", "tick 21", "stop");
			assertEquals("mark Server_start\nmark Player_join\nmark Player_quit\nmark Server_vacant\nmark Server_stop\n",
					recorded("mark"));
		}
	}

	@Test
	void quietDebugAndConsoleToPlayerShapeTheOutput() throws Exception {
		String config = "  Quiet: true\n  Debug: true\n  Console_to_player: Alice\n"
				+ section("Player_join", "none", "none", "say hi");
		try (Session s = start(config)) {
			// Quiet hides the "Monitor Active" lines printed at start.
			assertFalse(s.started.contains("Monitor Active"), s.started);
			String joined = plain(s.send("join alice world 0 64 0"));
			assertTrue(joined.contains("[VA_shellreact] Debug Console_cmd: say hi"), joined);
			// The console's reply to sr is also sent to alice, whom Console_to_player names as
			// Alice.
			assertTrue(plain(s.send("sr")).contains("[alice] Reloaded"));
		}
	}

	@Test
	void stopRunsTheStopActions() throws Exception {
		try (Session s = start(section("Server_stop", "Going down", record("stop"), "none"))) {
			assertTrue(plain(s.send("stop")).contains("[VA_shellreact] Going down"));
			assertEquals("stop\n", recorded("stop"));
		}
	}

	@Test
	void customCommandsCheckTheirRulesAndRunTheirActions() throws Exception {
		String config = """
				Commands:
				  0:
				    Active: true
				    Cmd_name: backup
				    Default_params: world
				    Message_out: Backup started
				    Shell_cmd: %s
				    Perm_node: sr.backup
				    Override: true
				    Include_console: true
				  1:
				    Active: true
				    Cmd_name: hello
				    Message_out: Hi
				    Console_cmd: say hello from
				    Player_cmd: sr
				""".formatted(record("backup"));
		try (Session s = start(config)) {
			s.send("join alice world 0 64 0");
			String refused = s.send("alice: /backup");
			// Lacking sr.backup, alice gets the server's own Unknown command, because the entry is
			// skipped before Override can cancel the event.
			assertTrue(refused.contains("[alice] Unknown command") && !refused.contains("Backup started"), refused);
			String ran = s.send("perm alice sr.backup", "alice: /backup", "tick 1", "alice: /backup  now", "tick 1");
			assertFalse(ran.contains("Unknown command"), ran);
			// The first /backup has no args and takes Default_params world. The doubled space in
			// "/backup  now" collapses, so the single arg now replaces the defaults.
			assertEquals("backup world\nbackup now\n", recorded("backup"));
			// Include_console lets the console run backup, and its message goes to the console
			// log.
			assertTrue(plain(s.send("backup", "tick 1")).contains("[VA_shellreact] Backup started"));
			// hello does not override, so the server answers too; its Player_cmd runs as alice
			String hello = plain(s.send("perm alice shellreact.admin", "alice: /hello alice"));
			// The typed arg alice is appended to Console_cmd, giving "say hello from alice".
			assertTrue(hello.contains("[alice] Hi") && hello.contains("[Server] hello from alice"), hello);
			assertTrue(hello.contains("[alice] Reloaded") && hello.contains("[alice] Unknown command"), hello);
			// hello lacks Include_console, so from the console only the server's own answer comes
			// back.
			assertTrue(s.send("hello").contains("Unknown command"));
			String override = plain(s.send("sr Console_Override hello"));
			assertTrue(override.contains("[VA_shellreact] Hi") && override.contains("[Server] hello from"), override);
		}
	}

	@Test
	void consoleTriggersFireOncePerCoolDown() throws Exception {
		String config = """
				Console_mon:
				  0:
				    Active: true
				    Trigger_string: Joined the game
				    Message_out: Saw a join
				    Shell_cmd: %s
				    Trigger_cool: 500
				  1:
				    Active: true
				    Trigger_string: left the game
				""".formatted(record("seen"));
		try (Session s = start(config)) {
			// entry 1 has no Trigger_cool: it gets 10000 instead of stopping the load
			assertTrue(plain(s.started).contains("Console trigger Registered: left the game"), s.started);
			assertFalse(s.send("join alice world 0 64 0").contains("saw a join"));
			Thread.sleep(600);
			// bob's join comes after the 600 ms sleep and fires. carol's join right after it falls
			// within Trigger_cool, so only one Shell_cmd run is recorded.
			assertTrue(plain(s.send("join bob world 0 64 0")).contains("[VA_shellreact] saw a join"));
			assertFalse(s.send("join carol world 0 64 0", "tick 1").contains("saw a join"));
			assertEquals("seen\n", recorded("seen"));
		}
	}

	@Test
	void fileTriggersFireAndLeftoversAreDeletedAtStart() throws Exception {
		Path trigger = dir.resolve("plugins/VA_shellreact/go.now");
		Files.createDirectories(trigger.getParent());
		Files.createFile(trigger);
		String config = "File_triggers:\n  0:\n    Active: true\n    File_name: go.now\n    Message_out: File seen\n"
				+ "    Shell_cmd: " + record("file") + "\n";
		try (Session s = start(config)) {
			// The go.now left from before the start is deleted at enable and never fires.
			assertFalse(Files.exists(trigger));
			assertFalse(s.send("tick 50").contains("file seen"));
			Files.createFile(trigger);
			// A trigger file created while the server runs fires within 50 ticks and is deleted;
			// its Shell_cmd lands a tick later.
			assertTrue(plain(s.send("tick 50")).contains("[VA_shellreact] file seen"));
			assertFalse(Files.exists(trigger));
			s.send("tick 1");
			assertEquals("file\n", recorded("file"));
		}
	}

	@Test
	void enabledAgainItKeepsOneConsoleHookAndAHeartbeat() throws Exception {
		String config = "Console_mon:\n  0:\n    Active: true\n    Trigger_string: joined the game\n    Message_out: Saw a join\n"
				+ "    Trigger_cool: 0\nFile_triggers:\n  0:\n    Active: true\n    File_name: go.now\n    Message_out: File seen\n";
		try (Session s = start(config)) {
			VA_shellreact.plugin.setEnabled(false);
			VA_shellreact.plugin.setEnabled(true);
			String joined = plain(s.send("join alice world 0 64 0"));
			// A split with limit -1 keeps trailing empties, so the piece count minus one is the
			// number of occurrences: "x saw a join y" gives two pieces, one occurrence.
			// Trigger_cool 0 lets every matching line fire, so a second console hook would print
			// the phrase twice.
			assertEquals(1, joined.split("saw a join", -1).length - 1, joined);
		}
		// a second server in this JVM enables the plug-in again with its classes kept
		try (Session s = start(config)) {
			Files.createFile(dir.resolve("plugins/VA_shellreact/go.now"));
			// The file trigger still fires in the second session, so the heartbeat runs again
			// after the fresh enable.
			assertTrue(plain(s.send("tick 50")).contains("[VA_shellreact] file seen"));
		}
	}

	@Test
	void autoReloadTakesAnEditedConfigAndKeepsTheOldOneWhenItDoesNotParse() throws Exception {
		Path file = dir.resolve("plugins/VA_shellreact/config.yml");
		try (Session s = start("  Auto_reload: true\n" + section("Player_join", "Welcome", "none", "none"))) {
			Files.writeString(file, "Settings:\n  Auto_reload: true\n" + section("Player_join", "Hello again", "none", "none"));
			// The modification time is pushed 5 seconds ahead, so the edit shows as a change even
			// if the write kept the old timestamp.
			file.toFile().setLastModified(file.toFile().lastModified() + 5000);
			String reloaded = plain(s.send("tick 50"));
			assertTrue(reloaded.contains("Config.yml changed. Reloading."), reloaded);
			assertTrue(s.send("join alice world 0 64 0").contains("[alice] Hello again"));
			Files.writeString(file, "Settings: [oops\n");
			file.toFile().setLastModified(file.toFile().lastModified() + 10000);
			String bad = plain(s.send("tick 50"));
			assertTrue(bad.contains("Config.yml is not valid YAML, the old settings stay"), bad);
			// The unparsable file is reported, and the previous settings still greet joins.
			assertTrue(s.send("join bob world 0 64 0").contains("[bob] Hello again"));
		}
	}
}
