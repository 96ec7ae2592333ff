/*
 * Drives the VA_superuser plug-in end to end: each test starts a Session in a fresh temporary
 * directory, feeds it console and player lines, and checks both the printed text and the
 * va_superuser table in the va_test database. The static helpers talk to that database directly to
 * seed members, mark rows dirty and read back columns. Static state in Playerdb, Pcache and
 * VA_superuser lives on across sessions in one JVM, so emptyTable resets it and some tests rewrite
 * its timestamps. A test must start a session before seeding rows, because enabling the plug-in is
 * what creates the table.
 */
package com.galvavio.minecraft.va_superuser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;

import org.bukkit.event.server.PluginDisableEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.galvavio.minecraft.va_superuser.mysql.Pcache;
import com.galvavio.minecraft.va_superuser.mysql.Playerdb;
import com.galvavio.minecraft.va_superuser.common.Util;

import standin.Session;

/** The jobs of VA_superuser, driven through the stand-in server's console lines, against the MariaDB of .ci/run. */
class VA_superuserTest {
	/**
	 * JUnit gives each test its own directory, so plugin config files written by one session never
	 * reach another test.
	 */
	@TempDir
	Path dir;

	/**
	 * YAML config section that enables MySQL with the same host, database and credentials that
	 * db() uses.
	 */
	private static final String MYSQL = "MySQL:\n  Enabled: 'true'\n  Server: localhost\n  Database: va_test\n"
			+ "  User: va\n  Password: va\n";

	/** A server loads the plug-in's classes anew; these tests enable it again in one JVM, on an empty table. */
	@BeforeEach
	void emptyTable() throws Exception {
		// Dropping the table makes the next enable create it again, which
		// enableNeedsMysqlThenCreatesTheTableOnce expects to see printed.
		sql("DROP TABLE IF EXISTS va_superuser");
		// The static flag keeps its value from the previous test's shutdown, so it is cleared
		// before a new session enables the plug-in.
		Playerdb.shuttingDown = false;
	}

	/**
	 * Opens a new JDBC connection per call; callers close it through try-with-resources.
	 */
	private static Connection db() throws Exception {
		return DriverManager.getConnection("jdbc:mysql://localhost/va_test", "va", "va");
	}

	private static void sql(String sql, Object... values) throws Exception {
		// Parameters bind in order with 1-based indexes, so values must match the placeholders one
		// for one.
		try (Connection con = db(); PreparedStatement st = con.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				st.setObject(i + 1, values[i]);
			}
			st.executeUpdate();
		}
	}

	/**
	 * Reads one column, or any SQL expression such as CONCAT_WS, for the row of that player name.
	 */
	private static String value(String name, String column) throws Exception {
		try (Connection con = db();
				PreparedStatement st = con.prepareStatement("SELECT " + column + " FROM va_superuser WHERE name = ?")) {
			st.setString(1, name);
			ResultSet rs = st.executeQuery();
			// Returns null when no row has that name, and only the first row otherwise.
			return rs.next() ? rs.getString(1) : null;
		}
	}

	private Session start(String... lines) throws Exception {
		Session s = new Session(dir.toFile(), "va_superuser", MYSQL, lines);
		// Defines the three groups the tests rank players into; the rank and reset tests rely on
		// these names.
		s.send("group guest 0", "group builder 50", "group admin 90");
		return s;
	}

	/** A player the table knows, with a session that logs him in when he joins. */
	private static void member(String name, String group, String superUser, String password) throws Exception {
		// The row marks the player logged in with a live session, so his join logs him in without
		// /login; the table must already exist, so call this after start or areas.
		sql("INSERT INTO va_superuser (name, pgroup, super, password, logged_in, session, gamemode, edit_ok)"
				+ " VALUES (?, ?, ?, ?, 'true', 'true', 'CREATIVE', 'yes')", name, group, superUser, password);
	}

	/** The next heartbeats sync the table, without waiting the three seconds between syncs. */
	private static String sync(Session s) throws Exception {
		// lastSync is a private static field of VA_superuser, so reflection is needed, and set
		// takes null as its target.
		Field last = VA_superuser.class.getDeclaredField("lastSync");
		last.setAccessible(true);
		// Zero is older than any sync time, so the next heartbeat finds its wait over; 60 ticks at
		// 20 per second are the three seconds.
		last.set(null, 0);
		return plain(s.send("tick 60"));
	}

	private static String plain(String text) {
		// Strips ANSI colour sequences such as ESC[0;31m so assertions compare plain text.
		return text.replaceAll("\u001B\\[[0-9;]*m", "");
	}

	@Test
	void enableNeedsMysqlThenCreatesTheTableOnce() throws Exception {
		// A null config leaves MySQL unconfigured; the plug-in aborts enabling and registers no
		// commands, so va_reload is unknown.
		try (Session s = new Session(dir.toFile(), "va_superuser", null)) {
			assertTrue(plain(s.started).contains("[SU] Please configue MySQL in va_superuser directory.  Aborted."));
			assertTrue(s.send("va_reload").contains("Unknown command"));
		}
		// Second session: the table is created, the console row is added as a guest and va_reload
		// now exists.
		try (Session s = start()) {
			String started = plain(s.started);
			assertTrue(started.contains("[SU] MySQL Table created.") && started.contains("PermissionEx PEX found")
					&& started.contains("LogBlock found, api hooked."), started);
			assertEquals("guest", value("console", "pgroup"));
			assertTrue(s.send("va_reload").contains("va_player Config Reloaded"));
		}
		// Third session on the same database finds the table instead of creating it.
		try (Session s = start()) {
			assertTrue(plain(s.started).contains("MySQL Table: va_superuser found and connected."));
		}
	}

	@Test
	void aNewPlayerIsAGuestUntilRankedThenAskedToRegister() throws Exception {
		// The join line is given at start, so the player joins as the session begins.
		try (Session s = start("join ann world 0 64 0")) {
			assertTrue(s.send("tick 5").contains("Ann has joined the game."));
			assertTrue(s.send("player ann").contains("game mode SURVIVAL, at world 0.0 64.0 0.0, not flying, hidden from"
					+ " nobody, no effects, groups guest"));
			// An unknown group answers with the list of valid names instead of asking for
			// confirmation.
			String bad = s.send("rank ann zz");
			assertTrue(bad.contains("zz  is not a valid group name.  Here are valid names:") && bad.contains("Builder"), bad);
			// A prefix such as bu is matched to Builder, and the rank waits for the confirming /
			// line.
			assertTrue(s.send("rank ann bu").contains("Ready to RANK: Ann Builder Not_Super"));
			assertTrue(s.send("/", "tick 5").contains("[ann] You now have builder privileges."));
			// After the 60-tick heartbeat, an unregistered member is reminded to register.
			assertTrue(s.send("tick 60").contains("Please type /register <new password> to start."));
			assertEquals("builder", value("ann", "pgroup"));
		}
	}

	@Test
	void registerThenLoginRestoresTheRankAndASavedSessionLogsIn() throws Exception {
		try (Session s = start()) {
			// The row has no password, and its guest login time lies 120 seconds in the past, so
			// the rollback after registering covers that guest time.
			sql("INSERT INTO va_superuser (name, pgroup, gamemode, guestlogin) VALUES (?, ?, ?, ?)", "ann", "builder",
					"CREATIVE", (int) (System.currentTimeMillis() / 1000) - 120);
			s.send("join ann world 0 64 0", "tick 5");
			// A four-letter password is refused before anything is stored.
			assertTrue(s.send("ann: /register abc").contains("Minimum password length is 5"));
			assertTrue(s.send("ann: /register secret1").contains("Registration successful."));
			// the work of the guest time before registering is rolled back
			assertTrue(plain(s.send("tick 10")).contains("ann Rolled back 3 minutes, Worlds: 1"));
			// After quitting with a password stored, her next join asks for /login instead of
			// /register.
			s.send("quit ann", "join ann world 0 64 0");
			assertTrue(plain(s.send("tick 5")).contains("ann returning via login."));
			// A wrong password fails; only the stored one logs her in and restores her game mode
			// and group.
			assertTrue(s.send("ann: /login secret2").contains("[ann] Bad password."));
			assertTrue(s.send("ann: /login secret1").contains("[ann] Login successful."));
			assertTrue(s.send("tick 10", "player ann").contains("not op, game mode CREATIVE"));
			assertTrue(s.send("player ann").contains("groups builder"));
		}
		// the server stopped with ann logged in: her session logs her in on the next start
		try (Session s = start("join ann world 0 64 0")) {
			assertTrue(s.send("tick 5").contains("[ann] ann, you have been automatically logged in."));
		}
	}

	@Test
	void aStoredPasswordIsNotRegisteredOverAndLoginMatchesItsCase() throws Exception {
		try (Session s = start()) {
			member("ann", "builder", "false", "secret1");
			// Clearing logged_in and session makes her join as not logged in while her password
			// stays stored.
			sql("UPDATE va_superuser SET logged_in = 'false', session = 'false' WHERE name = 'ann'");
			s.send("join ann world 0 64 0", "tick 5");
			// /register refuses a player who already has a password, and the stored one stays
			// unchanged.
			assertTrue(s.send("ann: /register other12").contains("[ann] You are already registered."));
			assertEquals("secret1", value("ann", "password"));
			// Passwords compare with case, so the upper-case form is rejected.
			assertTrue(s.send("ann: /login SECRET1").contains("[ann] Bad password."));
			assertTrue(s.send("ann: /login secret1").contains("[ann] Login successful."));
		}
	}

	@Test
	void passwordsChangeWithConfirmOrAreClearedBySupersAndTheConsole() throws Exception {
		try (Session s = start()) {
			member("ann", "builder", "false", "secret1");
			member("boss", "admin", "true", "secret9");
			s.send("join ann world 0 64 0", "join boss world 0 64 0", "tick 5");
			// A player's own /password waits for the / confirm before the table changes.
			assertTrue(s.send("ann: /password secret2").contains("[ann] Ready to reset password to: secret2"));
			s.send("ann: /");
			assertEquals("secret2", value("ann", "password"));
			// After the change she is asked to log in again at the next heartbeat.
			assertTrue(s.send("tick 60").contains("[ann] \nann,  Please type /login <password> to start."));
			// A super may clear another player's password, leaving an empty string in the table.
			assertTrue(s.send("boss: /password ann clear").contains("[boss] Ready to reset password for: ann"));
			s.send("boss: /");
			assertEquals("", value("ann", "password"));
			// The password is set again so the console's clear has something to remove; an matches
			// Ann by prefix.
			sql("UPDATE va_superuser SET password = ? WHERE name = ?", "secret3", "ann");
			assertTrue(s.send("password an").contains("Ready to reset password for: Ann"));
			s.send("/");
			assertEquals("", value("ann", "password"));
		}
	}

	@Test
	void aPlayerNamedConsoleGetsNoConsoleCommands() throws Exception {
		try (Session s = start()) {
			// Gives the console row, created at enable, a player's group and a live session, so a
			// player named CONSOLE joins logged in.
			sql("UPDATE va_superuser SET pgroup = 'builder', password = 'secret1', logged_in = 'true', session = 'true'"
					+ " WHERE name = 'console'");
			s.send("join CONSOLE world 0 64 0", "tick 5");
			// Matching by name must not give this player console rights: /rank is refused and
			// nothing awaits confirmation.
			String out = warned(s, "CONSOLE: /rank CONSOLE admin super");
			assertTrue(out.contains("[CONSOLE] [Unauthorized use of /rank command]") && !out.contains("Ready"), out);
		}
	}

	@Test
	void permitListsShowsAndChangesPrivileges() throws Exception {
		try (Session s = start()) {
			member("ann", "builder", "false", "secret1");
			s.send("join ann world 0 64 0", "tick 5");
			String list = s.send("permit");
			// The listing has two lines besides the privileges, so 20 printed lines give 18.
			assertEquals(18, list.split("\n").length - 2, list);
			assertTrue(list.contains("WE_OK     Allowed to use WorldEdit"), list);
			// The extra tick lets the listing printed for ann arrive before it is read.
			String shown = plain(s.send("permit ann", "tick 1"));
			assertTrue(shown.contains("ALLOWED permissions for: Ann\n  Edit_OK   Build permission\nWITHELD permissions"),
					shown);
			// The permit change waits for the / confirm line below.
			assertTrue(s.send("permit ann edit no").contains("Ready to PERMIT: Ann set edit_ok to No"));
			s.send("/");
			assertEquals("no", value("ann", "edit_ok"));
			// After the confirm, the in-memory cache follows the table at once, found by the
			// player's cache index.
			assertFalse(Pcache.canBuild[Pcache.findIndex("ann")]);
		}
	}

	@Test
	void resetRestoresTheDefaultsUpdateAddsRecordsAndReloadReads() throws Exception {
		try (Session s = start()) {
			member("ann", "admin", "true", "secret1");
			// Sets non-default values so the reset has something to restore.
			sql("UPDATE va_superuser SET kicked = 5, tp_ok = 'no' WHERE name = 'ann'");
			// The / confirms the reset, which puts back group player, not super, zero kicks, tp_ok
			// yes, not op and CREATIVE.
			s.send("reset ann", "/");
			assertEquals("player false 0 yes no CREATIVE", value("ann",
					"CONCAT_WS(' ', pgroup, super, kicked, tp_ok, is_op, gamemode)"));
			// zed, given op without a row, gets a new_user record from va_update.
			s.send("op zed", "va_update", "tick 5");
			assertEquals("new_user CREATIVE yes", value("zed", "CONCAT_WS(' ', pgroup, gamemode, edit_ok)"));
			assertTrue(s.send("va_reload").contains("va_player Config Reloaded"));
		}
	}

	@Test
	void supersGetEveryPrivilegeAndStealthIsHidden() throws Exception {
		try (Session s = start()) {
			member("ann", "builder", "false", "secret1");
			member("boss", "builder", "false", "secret2");
			member("ghost", "builder", "false", "secret3");
			s.send("join ann world 0 64 0", "join boss world 0 64 0", "join ghost world 0 64 0", "tick 5");
			// Each rank is confirmed by its own / line; super and stealth are stored in the super
			// column.
			s.send("rank boss builder super", "/", "rank ghost builder stealth", "/", "tick 5");
			// Ranking as super also sets is_op and we_ok in the table.
			assertEquals("true yes yes", value("boss", "CONCAT_WS(' ', super, is_op, we_ok)"));
			assertEquals("stealth", value("ghost", "super"));
			// Both register so they are logged in, then a forced sync applies op and hiding.
			s.send("boss: /register secret4", "ghost: /register secret5");
			sync(s);
			assertTrue(s.send("player boss").contains("online, op, game mode CREATIVE"));
			// A stealth player is hidden from every other online player.
			assertTrue(s.send("player ghost").contains("hidden from ann boss,"));
		}
	}

	@Test
	void theHeartbeatAppliesTableChangesAndCatchesAnOpdGuest() throws Exception {
		try (Session s = start()) {
			member("ann", "builder", "false", "secret1");
			member("dan", "builder", "false", "secret2");
			// carl has no row and joins as a guest; dan is moved far from the start point
			// afterwards.
			s.send("join ann world 0 64 0", "join carl world 0 64 0", "join dan world 0 64 0", "tick 5");
			s.send("tick 10", "move dan 500 64 500");
			// dirty = 'true' marks a row for the heartbeat to read back into the game.
			sql("UPDATE va_superuser SET pgroup = 'admin', is_op = 'yes', gamemode = 'ADVENTURE', dirty = 'true'"
					+ " WHERE name = 'ann'");
			// Making dan a guest while he stands far away sets up the trespass check.
			sql("UPDATE va_superuser SET pgroup = 'guest', dirty = 'true' WHERE name = 'dan'");
			// Opping a guest is the felony the sync must catch and undo.
			s.send("op carl");
			String synced = sync(s);
			assertTrue(synced.contains("[ann] Your Op status has been changed to true"), synced);
			assertTrue(s.send("player ann").contains("online, op, game mode ADVENTURE"));
			assertTrue(s.send("player ann").contains("groups admin"));
			// The numbers in brackets count offences; carl ends up not op.
			assertTrue(synced.contains("carl FELONY (1) [1] op'd guest found"), synced);
			assertTrue(s.send("player carl").contains("online, not op"));
			// a member made a guest in the table, found outside the guest area, is put back and warned
			assertTrue(synced.contains("dan TRESPASS (1) [1] Not allowed to leave guest area"), synced);
		}
	}

	@Test
	void aTableChangeLoweringOpAndGameModeIsNoFelony() throws Exception {
		try (Session s = start()) {
			member("tom", "builder", "false", "secret1");
			member("cara", "builder", "false", "secret2");
			// tom is op in the table before joining, so lowering it later is a table change, not a
			// player's own op.
			sql("UPDATE va_superuser SET is_op = 'yes' WHERE name = 'tom'");
			s.send("join tom world 0 64 0", "join cara world 0 64 0", "tick 5");
			sql("UPDATE va_superuser SET is_op = 'no', dirty = 'true' WHERE name = 'tom'");
			sql("UPDATE va_superuser SET gamemode = 'SURVIVAL', dirty = 'true' WHERE name = 'cara'");
			// Output of two forced sync passes is joined, so the assertions see messages from
			// either pass.
			String synced = sync(s) + sync(s);
			assertTrue(synced.contains("Tom Op status changed to false") && !synced.contains("FELONY"), synced);
			// Only is_op changed for tom, so his game mode stays CREATIVE, and cara's follows the
			// table.
			assertTrue(s.send("player tom").contains("online, not op, game mode CREATIVE"));
			assertTrue(s.send("player cara").contains("online, not op, game mode SURVIVAL"));
		}
	}

	@Test
	void quitDeathAndRespawnAreRecordedAndAReturningPlayerIsPutBack() throws Exception {
		try (Session s = start()) {
			member("ann", "builder", "false", "secret1");
			// Dying records the death position as world and comma-separated coordinates.
			s.send("join ann world 0 64 0", "tick 5", "move ann 30 64 30", "die ann");
			assertEquals("world,30.0,64.0,30.0", value("ann", "last_death"));
			// Respawning puts her back at her death position.
			s.send("respawn ann", "tick 10");
			assertTrue(s.send("player ann").contains("at world 30.0 64.0 30.0"));
			// another plug-in's disable is no shutdown of this one: her quit still ends her session
			s.server.callEvent(new PluginDisableEvent(s.server.getPlugin("LogBlock")));
			s.send("move ann 40 64 -40", "quit ann");
			// Quitting saves the logout position and sets online and session to false.
			assertEquals("world,40.0,64.0,-40.0 false false", value("ann", "CONCAT_WS(' ', last_logout, online, session)"));
			// she waits in the guest area past the heartbeat's save, quits and comes back before her login
			s.send("join ann world 0 64 0", "tick 5");
			// The forced sync lets a heartbeat save run while she waits in the guest area, so that
			// position must not overwrite her logout position.
			sync(s);
			s.send("quit ann", "join ann world 0 64 0", "tick 5", "ann: /login secret1", "tick 10");
			assertTrue(s.send("player ann").contains("at world 40.0 64.0 -40.0"));
		}
	}

	/**
	 * Jail and guest areas, each a centre and a radius of 10 blocks; spawn has only a location.
	 */
	private static final String AREAS = "Jail:\n  Location: world,100,64,100\n  Radius: '10'\nGuest:\n"
			+ "  Location: world,300,64,300\n  Radius: '10'\nSpawn:\n  Location: world,-300,64,-300\n";

	/** boss (super), ann (no privilege) and dan (every privilege) online and logged in, far from the areas. */
	private Session areas() throws Exception {
		// Unlike start, the config here also holds the areas.
		Session s = new Session(dir.toFile(), "va_superuser", MYSQL + AREAS);
		s.send("group guest 0", "group builder 50", "group admin 90");
		member("boss", "admin", "true", "secret9");
		member("ann", "builder", "false", "secret1");
		member("dan", "builder", "false", "secret2");
		// ann loses edit and teleport rights; dan gets every privilege.
		sql("UPDATE va_superuser SET edit_ok = 'no', tp_ok = 'no' WHERE name = 'ann'");
		sql("UPDATE va_superuser SET bckt_ok = 'yes', chat_ok = 'yes', fly_ok = 'yes', k_aml_ok = 'yes', k_pet_ok = 'yes',"
				+ " k_plr_ok = 'yes', lava_ok = 'yes', mwrld_ok = 'yes', potn_ok = 'yes', spwn_ok = 'yes', tnt_ok = 'yes',"
				+ " tp_ok = 'yes' WHERE name = 'dan'");
		// The moves after the ticks place each player at the given spot again after the join
		// handling has run.
		s.send("join boss world 1000 64 1000", "join ann world 1010 64 1010", "join dan world 1020 64 1020", "tick 20",
				"move boss 1000 64 1000", "move ann 1010 64 1010", "move dan 1020 64 1020");
		return s;
	}

	/** What the line printed, after the two seconds that each warning waits for have passed. */
	private static String warned(Session s, String... lines) {
		// Zero times lie far before now, so every player's two-second wait between warnings and
		// teleports counts as over.
		Arrays.fill(Pcache.lastOffenceTime, 0);
		Arrays.fill(Pcache.tpStamps, 0);
		return plain(s.send(lines));
	}

	@Test
	void setLocationsStoreThePositionAndAJoinNoLongerOverwritesIt() throws Exception {
		try (Session s = start()) {
			member("boss", "admin", "true", "secret9");
			// va_reload reads the config again before the set commands write new locations into
			// it.
			s.send("join boss world 5 64 5", "tick 5", "va_reload", "move boss 100 64 100");
			assertTrue(s.send("boss: /va_setjail").contains("[boss] Jail: world,100.0,64.0,100.0"));
			s.send("move boss 300 64 300", "boss: /va_setguest", "move boss -300 64 -300", "boss: /va_setspawn");
			// After a reload the new jail location is used, and carl's join does not overwrite the
			// stored locations.
			s.send("join carl world 50 64 50", "tick 5", "boss: /goto jail", "tick 10");
			assertTrue(s.send("player boss").contains("at world 100.0 64.0 100.0"));
			// The set commands write the spawn location back to config.yml in the plugin's
			// directory.
			assertTrue(java.nio.file.Files.readString(dir.resolve("plugins/va_superuser/config.yml"))
					.contains("Location: world,-300.0,64.0,-300.0"));
		}
	}

	@Test
	void aGuestStaysInTheGuestAreaAndMayOnlyAskLoginOrRegister() throws Exception {
		try (Session s = areas()) {
			// The command matches Ann by prefix and waits for confirmation.
			assertTrue(s.send("boss: /va_guest an").contains("[boss] Ready to GUEST: Ann"));
			assertTrue(s.send("boss: /").contains("[ann] You are now a guest."));
			// A new guest is moved to the guest centre.
			assertTrue(s.send("tick 10", "player ann").contains("at world 300.0 64.0 300.0"));
			assertTrue(s.send("ann: /spawn").contains("[ann] Guests must be ranked before they may use commands."));
			// /ask is the one guest command, relayed to online supers.
			assertTrue(s.send("ann: /ask is anyone there").contains("[boss] [ann] is asking from the guest area."));
			// 330 lies 30 blocks from the guest centre at 300, past the radius of 10, so the move
			// is refused.
			String moved = warned(s, "move ann 330 64 300");
			assertTrue(moved.contains("[ann] [Not allowed to leave guest area]"), moved);
			assertTrue(s.send("tick 10", "player ann").contains("at world 300.0 64.0 300.0"));
			// a super's /guest is the same command
			assertTrue(s.send("boss: /guest da").contains("[boss] Ready to GUEST: Dan"));
		}
	}

	@Test
	void aJailedPlayerIsKeptInTheJailUntilReleased() throws Exception {
		try (Session s = areas()) {
			// Jails dan for 5, confirmed by the / line below.
			s.send("boss: /va_jail dan 5");
			assertTrue(s.send("boss: /").contains("Dan has been sent to jail."));
			assertTrue(s.send("tick 10", "player dan").contains("at world 100.0 64.0 100.0"));
			assertTrue(s.send("dan: /spawn").contains("[dan] Jail birds are not allowed to use commands."));
			// 130 is 30 blocks from the jail centre, so he is pulled back.
			s.send("move dan 130 64 100", "tick 10");
			assertTrue(s.send("player dan").contains("at world 100.0 64.0 100.0"));
			// A jail end one second ago makes the next move find the term expired.
			Pcache.jailUntil[Pcache.findIndex("dan")] = Util.nowSeconds() - 1;
			assertTrue(s.send("move dan 130 64 100").contains("Dan has been released from jail."));
			// Release stores 0 in the jail column.
			assertEquals("0", value("dan", "jail"));
		}
	}

	@Test
	void supersGoToAndGetPlayersWithConfirmAndOthersAreWarned() throws Exception {
		try (Session s = areas()) {
			String jail = s.send("boss: /goto jail", "tick 10", "player boss");
			// An area name like jail is a location, not a player name, so no name error is
			// printed.
			assertTrue(jail.contains("at world 100.0 64.0 100.0") && !jail.contains("No Player names"), jail);
			assertTrue(s.send("boss: /goto an").contains("[boss] Ready to teleport to: Ann"));
			s.send("boss: /", "tick 10");
			assertTrue(s.send("player boss").contains("at world 1010.0 64.0 1010.0"));
			assertTrue(s.send("boss: /get da").contains("[boss] Ready to get: Dan"));
			s.send("boss: /", "tick 10");
			assertTrue(s.send("player dan").contains("at world 1010.0 64.0 1010.0"));
			// A super's /getall prints nothing to the console.
			assertTrue(s.send("boss: /getall").isEmpty());
			assertTrue(warned(s, "ann: /getall").contains("[ann] [Unauthorized use of /getall command]"));
		}
	}

	@Test
	void trackingFollowsTheTargetUntilStoppedOrTheTargetLeaves() throws Exception {
		try (Session s = areas()) {
			// Stopping with no target prints nothing.
			assertEquals("", s.send("boss: /track stop"));
			s.send("boss: /track an");
			assertTrue(s.send("boss: /").contains("[boss] SuperUser now tracking: Ann"));
			s.send("move ann 1010 70 1030", "tick 60");
			// Tracking points the super's compass at the target's current position.
			assertTrue(s.send("compass boss").contains("points at world 1010.0 70.0 1030.0"));
			String board = s.send("sidebar boss");
			// The offset from boss to ann is 10, 6 and 30 blocks, about 32 in a straight line;
			// Elev is 70 minus 64.
			assertTrue(board.contains("Dist: 32") && board.contains("Elev: 6"), board);
			assertTrue(s.send("boss: /track stop").contains("[boss] SuperUser stopped tracking: Ann"));
			// Stopping points the compass back at 0 64 0.
			assertTrue(s.send("compass boss").contains("points at world 0.0 64.0 0.0"));
			s.send("boss: /track da", "boss: /", "quit dan");
			// A target who quits ends tracking with a notice.
			assertTrue(s.send("tick 10").contains("[boss] Dan has quit the game."));
			s.send("boss: /track an", "boss: /");
			// A tracking end one second ago lets the next heartbeat stop it.
			Pcache.trackUntil[Pcache.findIndex("boss")] = Util.nowSeconds() - 1;
			assertTrue(s.send("tick 10").contains("[boss] SuperUser has stopped tracking: Ann"));
		}
	}

	@Test
	void aNewcomerTakesNothingFromTheCacheSlotOfOneWhoLeft() throws Exception {
		try (Session s = areas()) {
			// carl joins after boss quits and gets his cache slot.
			s.send("boss: /track an", "boss: /", "quit boss", "join carl world 0 64 0", "tick 60");
			// boss's tracking of ann stayed in the slot that carl took
			String compass = s.send("compass carl");
			// The compass still points at 0 64 0, so the old tracking did not pass to carl.
			assertTrue(compass.contains("points at world 0.0 64.0 0.0"), compass);
		}
	}

	@Test
	void guardsLetThePrivilegedAndRefuseTheOthers() throws Exception {
		try (Session s = areas()) {
			// dan has every privilege, so each action changes the blocks shown below.
			s.send("break dan 1020 63 1021", "place dan 1020 64 1022 46", "ignite dan 1020 64 1023", "bucket dan 1020 64 1024");
			assertEquals("block world 1020 63 1021: 0\nblock world 1020 64 1022: 46\nblock world 1020 64 1023: 51\n"
					+ "block world 1020 64 1024: 9\n", s.send("block world 1020 63 1021", "block world 1020 64 1022",
					"block world 1020 64 1023", "block world 1020 64 1024"));
			assertTrue(s.send("dan: hello").contains("<dan> hello"));
			// Only the pet attack message is checked, as the last line printed.
			assertTrue(s.send("attack dan ann", "attack dan animal", "attack dan pet").contains("dan hurts pet"));
			assertTrue(s.send("fly dan", "player dan").contains(", flying,"));
			// Egg, potion and lava uses by dan print no warning.
			assertEquals("", s.send("click dan 1020 63 1025 383", "click dan 1020 63 1025 373", "bucket dan 1020 64 1026 lava",
					"click dan 1020 64 1026"));
			// Each action by ann with the warning it must give.
			String[][] refused = {{"break ann 1010 63 1011", "Unauthorized breaking of a block"},
				{"place ann 1010 64 1012 1", "Unauthorized placing of a block"},
				{"damage ann 1010 63 1011", "Unauthorized damage of a block"},
				{"ignite ann 1010 64 1013", "Unauthorized ignition of a block"},
				{"bucket ann 1010 64 1014", "Unauthorized emptying of a bucket"},
				{"click ann 1010 63 1015 383", "Unauthorized use of spawn egg"},
				{"click ann 1010 63 1015 373", "Unauthorized use of Potion"},
				{"click ann 1020 64 1026", "Unauthorized use of lava"},
				{"ann: hello", "Unauthorized use of chat channel"},
				{"attack ann dan", "Unauthorized attack of another player"},
				{"attack ann animal", "Unauthorized attack of an animal"},
				{"attack ann pet", "Unauthorized attack of a defenseless pet"},
				{"fly ann", "Unauthorized flying"},
				{"teleport ann 1050 64 1050", "Unauthorized teleport"},
				{"move ann 0 64 0 nether", "Not allowed to change worlds"}};
			for (String[] line : refused) {
				// warned resets the waits before each line, so no warning is held back by the
				// previous one.
				String out = warned(s, line[0]);
				assertTrue(out.contains("[ann] [" + line[1] + "]") && !out.contains("hurts"), line[0] + ": " + out);
			}
			// The block ann tried to break is still there, and she stays online after all
			// offences.
			assertTrue(s.send("block world 1010 63 1011", "player ann").contains(": 1\nann: online, not op"));
			// inside the guest or jail radius, even dan may not build; a super cannot be kicked
			s.send("teleport dan 300 64 305", "tick 10", "break dan 300 63 306");
			assertTrue(s.send("block world 300 63 306").contains(": 1"));
			// Kicking a super prints nothing.
			assertEquals("", s.send("kick boss"));
		}
	}

	@Test
	void redoAndUndoRollAPlayersBlocksBackAndForth() throws Exception {
		try (Session s = areas()) {
			// The block placed and the one broken give redo and undo work both ways.
			s.send("place dan 1020 64 1021 4", "break dan 1020 63 1022");
			// Redo and undo match Dan by prefix and take a count, each confirmed by a / line.
			assertTrue(s.send("va_redo da 5").contains("Ready to Redo: Dan 5"));
			s.send("/", "tick 10");
			assertEquals("block world 1020 64 1021: 0\nblock world 1020 63 1022: 1\n",
					s.send("block world 1020 64 1021", "block world 1020 63 1022"));
			assertTrue(s.send("va_undo da 5").contains("Ready to Undo: Dan 5"));
			s.send("/", "tick 10");
			assertEquals("block world 1020 64 1021: 4\nblock world 1020 63 1022: 0\n",
					s.send("block world 1020 64 1021", "block world 1020 63 1022"));
		}
	}
}
