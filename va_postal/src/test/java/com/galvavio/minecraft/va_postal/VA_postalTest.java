/*
 * Checks the VA_postal plug-in end to end by feeding console lines to a Session and matching the
 * lines it prints. network() and service() build a shared world step by step: post offices,
 * addresses, chests, routes and a central office. running() and mail() layer those onto a fresh
 * Session, so most tests begin from a service that is already set up. The plug-in keeps static
 * fields that outlive a Session in the same JVM, so noServiceLeftOver clears them before each
 * test. Some tests also read or change those statics to force a despawn, a stale ping or shorter
 * timeouts.
 */
package com.galvavio.minecraft.va_postal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.event.server.PluginDisableEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Session;

/** The setup jobs of VA_postal, driven through the stand-in server's console lines. */
class VA_postalTest {
	/**
	 * Each test gets a fresh directory, and the Session writes plugins/VA_postal under it;
	 * theStoreSurvivesARestart opens two Sessions on this same directory to read back what the
	 * first one saved.
	 */
	@TempDir
	Path dir;

	/** A server loads the plug-in's classes anew; these tests enable it again in one JVM. */
	@BeforeEach
	void noServiceLeftOver() throws Exception {
		// These statics would otherwise still hold the NPC, log flag and marker hook of the
		// previous test's service.
		VA_postal.centralNpc = null;
		VA_postal.logPostman = false;
		VA_postal.markerApi = null;
		// stopping is private, so it is reset by reflection rather than by assignment.
		Field stopping = VA_postal.class.getDeclaredField("stopping");
		stopping.setAccessible(true);
		stopping.set(null, false);
	}

	private Session start(String... lines) throws Exception {
		// A null config lets the plug-in write its own defaults; the lines run once the server has
		// started.
		return new Session(dir.toFile(), "VA_postal", null, lines);
	}

	private static String plain(String text) {
		return text.replaceAll("\u001B\\[[0-9;]*m", "");
	}

	/** A post office alpha at 100 64 100 with the address home at 130 64 100, owned by ann. */
	private static String[] network() {
		// Each change command is followed by "ann: /", which confirms it. Home sits 30 blocks east
		// of alpha, the distance that /gpsp reports later.
		return new String[] {"op ann", "join ann world 0 64 0", "move ann 100 64 100", "ann: /setlocal alpha", "ann: /",
			"move ann 130 64 100", "ann: /setaddr alpha home", "ann: /", "ann: /owneraddr alpha home ann", "ann: /"};
	}

	@Test
	void enableWritesTheDefaultsHooksAndRefusesAStartWithoutPostOffices() throws Exception {
		try (Session s = start()) {
			String started = plain(s.started);
			assertTrue(started.contains("[Postal] Using Vault for permissions hook."), started);
			assertTrue(started.contains("[Postal] Using Towny."), started);
			assertTrue(Files.readString(dir.resolve("plugins/VA_postal/config.yml")).contains("Autostart: 'true'"));
			assertTrue(plain(s.send("tick 230")).contains("VA_Postal start aborted - could not compile town list."));
		}
	}

	@Test
	void setupCommandsChangeTheStoreWithConfirmAndTheListsShowIt() throws Exception {
		try (Session s = start(network())) {
			// After network() ann stands at 130 64 100, so the central post office is set at her
			// own spot.
			assertTrue(s.send("ann: /setcentral").contains("[ann] Ready to set the central post office here."));
			assertTrue(s.send("ann: /").contains("[ann] Central post office set at world,130,64,100"));
			String towns = s.send("ann: /tlist");
			assertTrue(towns.contains("[ann] Alpha open, owner none, 1 addresses, at world,100,64,100"), towns);
			assertTrue(s.send("ann: /alist alpha").contains("[ann] Home open, owner ann, route 0 waypoints, at world,130,64,100"));
			// Listing or adding to an unknown post office is refused before anything waits for
			// "/".
			assertTrue(s.send("ann: /alist beta").contains("[ann] There is no post office Beta."));
			assertTrue(s.send("ann: /setaddr beta home").contains("[ann] There is no post office Beta."));
			// Two changes in a row, each confirmed on its own; the next asserts see bob as alpha's
			// owner and home as closed.
			s.send("ann: /ownerlocal alpha bob", "ann: /", "ann: /closeaddr alpha home", "ann: /");
			assertTrue(s.send("ann: /tlist").contains("Alpha open, owner bob"));
			assertTrue(s.send("ann: /alist alpha").contains("Home closed, owner ann"));
			assertTrue(s.send("ann: /addr").contains("[ann] Address Alpha Home"));
			assertTrue(s.send("ann: /plist bob").contains("[ann] Post office Alpha"));
			// gotolocal teleports ann to alpha at 100 64 100; "player ann" prints where she now
			// stands.
			assertTrue(s.send("ann: /gotolocal alpha", "player ann").contains("at world 100.0 64.0 100.0"));
			// Home lies at x 130 and ann at x 100 after the teleport, so 130 − 100 = 30 blocks.
			assertTrue(s.send("ann: /gpsp ann").contains("[ann] Compass set to Alpha Home, 30 blocks away"));
			assertTrue(s.send("compass ann").contains("points at world 130.0 64.0 100.0"));
			// a change waits for "/"; anything else cancels it
			s.send("ann: /deleteaddr alpha home", "ann: /tlist");
			assertTrue(s.send("ann: /alist alpha").contains("Home closed"));
			s.send("ann: /deleteaddr alpha home", "ann: /");
			// Only the confirmed delete removes home; the one cancelled by /tlist left it closed
			// but present.
			assertTrue(s.send("ann: /alist alpha").contains("Addresses of Alpha: 0"));
			s.send("join bob world 0 64 0");
			// bob is not an operator, so the setup command is refused.
			assertTrue(s.send("bob: /setlocal gamma").contains("[bob] You may not use /setlocal."));
			// A line with no player prefix runs as the console, and the console confirms with "/"
			// as a player does.
			assertTrue(s.send("deletelocal alpha", "/").contains("Post office Alpha deleted."));
			assertTrue(s.send("ann: /tlist").contains("Post offices: 0"));
		}
	}

	@Test
	void theRouteEditorBuildsTheWaypoints() throws Exception {
		try (Session s = start(network())) {
			assertTrue(s.send("ann: /setroute alpha home").contains("[ann] Editing the route from post office Alpha"));
			// /first adds ann's spot 100 64 104 as waypoint 0. The click on the block at y 63 adds
			// 110 64 104, one block up, as waypoint 1. The placed block adds waypoint 2.
			s.send("move ann 100 64 104", "ann: /first", "click ann 110 63 104", "place ann 120 64 104 1");
			// While the editor is open, other postal commands answer only with this reminder.
			assertTrue(s.send("ann: /tlist").contains("[ann] You are currently in the route editor"));
			assertTrue(s.send("ann: /undo").contains("[ann] Waypoint 2 removed."));
			s.send("move ann 130 64 101");
			// /last adds ann's spot 130 64 101 as the final waypoint; the editor reports Done only
			// after the ten ticks run.
			assertTrue(s.send("ann: /last", "tick 10").contains("[ann] Done."));
			// Waypoint 2 from the placed block is gone after /undo, so the route is first, clicked
			// and last.
			assertEquals("[ann] Route to Alpha Home: 3 waypoints\n[ann] 0 world,100,64,104\n[ann] 1 world,110,64,104\n"
					+ "[ann] 2 world,130,64,101\n", s.send("ann: /showroute alpha home"));
			// a second click on the last waypoint ends the editor too, and quitting leaves it
			s.send("ann: /setroute alpha home", "click ann 131 63 101", "click ann 131 63 101", "tick 10");
			// One output line per waypoint after the header line, so four waypoints remain.
			assertEquals(4, plain(s.send("ann: /showroute alpha home")).split("\n").length - 1);
			// ann quits while the editor is open and joins again; the editor does not come back
			// with her.
			s.send("ann: /setroute alpha home", "quit ann", "tick 10", "join ann world 0 64 0");
			assertFalse(s.send("ann: /tlist").contains("route editor"));
		}
	}

	@Test
	void theStoreSurvivesARestart() throws Exception {
		try (Session s = start(network())) {
			// /mid adds ann's current spot; closing the Session at the end of the block leaves the
			// store on disk.
			s.send("ann: /setroute alpha home", "ann: /mid", "ann: /exit");
		}
		// The second Session replays no setup lines, so alpha, home and its one-waypoint route can
		// only come from the store saved in the directory.
		try (Session s = start("op ann", "join ann world 0 64 0")) {
			assertTrue(s.send("ann: /alist alpha").contains("Home open, owner ann, route 1 waypoints"));
		}
	}

	/**
	 * The network above with its chests, a central post office at 0 64 0, the route alpha home (3
	 * waypoints) and a post office beta with the address shop (2 waypoints), then a started service.
	 */
	private static String[] service() {
		// Block id 54 places the chests one block east of the central office (1 64 0), alpha and
		// beta. Alpha home runs 100 → 115 → 130 on x, and beta shop runs 200 → 230 on z. "/postal
		// talk" turns on the activity lines that later tests match.
		return new String[] {"move ann 0 64 0", "ann: /setcentral", "ann: /", "place ann 1 64 0 54", "place ann 101 64 100 54",
			"ann: /setroute alpha home", "move ann 100 64 100", "ann: /first", "move ann 115 64 100", "ann: /mid",
			"move ann 130 64 100", "ann: /last", "tick 10", "move ann 200 64 200", "ann: /setlocal beta", "ann: /",
			"place ann 201 64 200 54", "move ann 200 64 230", "ann: /setaddr beta shop", "ann: /",
			"ann: /setroute beta shop", "move ann 200 64 200", "ann: /first", "move ann 200 64 230", "ann: /last",
			"tick 10", "ann: /postal talk"};
	}

	private Session running() throws Exception {
		// Every test built on running() starts from this network, and its service starts once 230
		// ticks have passed.
		Session s = start(network());
		s.send(service());
		return s;
	}

	@Test
	void thePostmenWalkTheirRoutesAndThePostmasterVisitsEachOffice() throws Exception {
		try (Session s = running()) {
			// The 230 ticks cover the autostart delay.
			String started = plain(s.send("tick 230"));
			assertTrue(started.contains("VA_Postal started. 'postal talk' to see activity."), started);
			String first = plain(s.send("tick 100"));
			// Both kinds of NPC start within the first 100 ticks: the postman on alpha home and
			// the postmaster on the central office run.
			assertTrue(first.contains("PostMan: alpha, home") && first.contains("Central: Alpha"), first);

			String npcs = s.send("npcs");
			assertTrue(npcs.contains("npc 0 PostMan: spawned") && npcs.contains("PostMaster: spawned at world"),
					npcs);
			// out to the address (a pause there), then back to the post office
			String later = plain(s.send("tick 200"));
			// The activity line lists route, waypoint index 2 (the end at 130 64 100) and that
			// waypoint's position.
			assertTrue(later.contains("[alpha|home] [2], alpha, home, 0, (world,130,64,100) R"), later);
			// Beta's round may fall in either window, so both outputs are searched.
			assertTrue((first + later).contains("PostMan: beta, shop") && (first + later).contains("Central: Beta"), later);
			s.send("tick 200");
			// After 400 more ticks the postman stands at 101.5 64.0 100.0, beside alpha's chest
			// again.
			assertTrue(s.send("npcs").contains("npc 0 PostMan: spawned at world 101.5 64.0 100.0\n"));
		}
	}

	@Test
	void thePostmanWalksAtTheConfiguredSpeed() throws Exception {
		// The third argument is YAML that sets Npc_speed; the rest of the config keeps its
		// defaults.
		try (Session s = new Session(dir.toFile(), "VA_postal", "Settings:\n  Npc_speed: '2.0'\n", network())) {
			s.send(service());
			s.send("tick 230");
			String npcs = "";
			// Advances one tick at a time, at most 200 times, and stops on the first tick he heads
			// for the mid waypoint at x 115. At that tick he has moved one step from x 100: 100 +
			// 1.5 × 2.0 = 103.0.
			for (int i = 0; i < 200 && !npcs.contains("walking to world 115"); i++) {
				npcs = s.send("tick 1", "npcs");
			}
			// a step of the base speed 1.5 times 2.0 a tick
			assertTrue(npcs.contains("npc 0 PostMan: spawned at world 103.0 64.0 100.0, walking to world 115.0"), npcs);
		}
	}

	@Test
	void aClosedAddressIsSkippedAndExpediteRunsARouteAtOnce() throws Exception {
		try (Session s = running()) {
			// The 530 ticks cover the start and whole rounds, so beta shop is passed over while
			// closed.
			s.send("ann: /closeaddr beta shop", "ann: /", "tick 530");
			// expedite sends alpha home at once, and no beta postman shows up within those 100
			// ticks.
			String out = plain(s.send("ann: /expedite alpha home", "tick 100"));
			assertTrue(out.contains("PostMan: alpha, home") && !out.contains("PostMan: beta"), out);
		}
	}

	@Test
	void aStalledPostmanIsRespawnedAndStopAndStartRemoveAndBringBackTheNpcs() throws Exception {
		try (Session s = running()) {
			s.send("tick 300");
			// Polls in 5-tick steps, at most 40 times, until enabled[0] is set; enabled may still
			// be null before the service has filled it.
			for (int i = 0; i < 40 && (VA_postal.enabled == null || !VA_postal.enabled[0]); i++) {
				s.send("tick 5");
			}
			// the postman vanishes on his route; the NPC monitor (one office a dispatch) brings him back
			VA_postal.npcs[0].despawn();
			// Two dispatches of 40 ticks each, with lastRoutePing zeroed before each one.
			for (int i = 0; i < 2; i++) {
				VA_postal.lastRoutePing = 0;
				s.send("tick 40");
			}
			assertTrue(s.send("npcs").contains("npc 0 PostMan: spawned"));
			// a start while the service runs leaves it as it is
			assertTrue(s.send("ann: /postal start").contains("[ann] VA_Postal runs already."));
			// Stopping takes up to 250 ticks and removes every NPC; a later start spawns them
			// again.
			assertTrue(plain(s.send("ann: /postal stop", "tick 250")).contains("Dispatcher stopped."));
			assertTrue(s.send("npcs").contains("No NPCs"));
			s.send("ann: /postal start", "tick 200");
			assertTrue(s.send("npcs").contains("PostMaster: spawned"));
		}
	}

	@Test
	void theServiceCarriesOnWhenAnotherPluginStopsOrItsNpcsAreDespawned() throws Exception {
		try (Session s = running()) {
			s.send("tick 330");
			JavaPlugin worldGuard = (JavaPlugin) s.server.getPluginManager().getPlugin("WorldGuard");
			// WorldGuard is disabled and its disable event is fired by hand, as the server would
			// fire it, to check that the postal service keeps running.
			worldGuard.setEnabled(false);
			s.server.callEvent(new PluginDisableEvent(worldGuard));
			assertTrue(s.send("ann: /postal start").contains("[ann] VA_Postal runs already."));
			// gone after his visit to alpha, the postmaster comes back for his next, to beta
			VA_postal.centralNpc.despawn();
			// Ticks on in steps of 10, at most 60 times, until enabled[0] goes false.
			for (int i = 0; i < 60 && VA_postal.enabled[0]; i++) {
				s.send("tick 10");
			}
			// The postmaster reappears at beta's post office, 200 64 200.
			assertTrue(s.send("npcs").contains("PostMaster: spawned at world 200.0 64.0 200.0"));
			// gone between his rounds, the postman comes back for his next
			VA_postal.npcs[0].despawn();
			String out = plain(s.send("ann: /expedite alpha home", "tick 100"));
			// After the despawn, expedite starts the route again from waypoint 0 at alpha, 100 64
			// 100.
			assertTrue(out.contains("[alpha|home] [0], alpha, home, 0, (world,100,64,100) F"), out);
			assertTrue(s.send("npcs").contains("npc 0 PostMan: spawned"));
		}
	}

	@Test
	void townyMayorsOwnThePostOfficesAndDynmapShowsThePostmen() throws Exception {
		// This line makes Alpha a Towny town whose mayor is carl.
		try (Session s = start("town Alpha world 100 100 3 4 carl")) {
			s.send(network());
			s.send(service());
			s.send("ann: /ownerlocal alpha bob", "ann: /", "tick 300");
			String towns = s.send("ann: /tlist");
			// ann gave alpha to bob, but the listing names carl, the Towny mayor, as the owner.
			assertTrue(towns.contains("Alpha open, owner carl"), towns);
			String markers = s.send("tick 100", "markers");
			// The Dynmap marker set holds one marker for the postmaster and one per postman.
			assertTrue(markers.contains("marker set postal \"VA Postal\"") && markers.contains("postal_central \"PostMaster\""),
					markers);
			assertTrue(markers.contains("postal_0 \"Alpha, Home"), markers);
			s.send("ann: /postal stop", "tick 250");
			// Stopping the service empties the marker set but keeps the set itself.
			assertTrue(s.send("markers").contains("marker set postal \"VA Postal\": 0 markers"));
		}
	}

	@Test
	void eachLetterReachesItsAddresseeWhenATownHasTwoRoutes() throws Exception {
		// bob and dave join now so that their names can own addresses and receive letters.
		try (Session s = start("op ann", "join ann world 0 64 0", "join bob world 0 64 5", "join dave world 0 64 6")) {
			// north has the routes mill (bob's) and smithy, south the route dock (dave's); chests and signs at each
			String[][] places = {{"north", null, "300 64 -200"}, {"north", "mill", "330 64 -200"},
				{"north", "smithy", "300 64 -230"}, {"south", null, "100 64 300"}, {"south", "dock", "130 64 300"}};
			s.send("ann: /setcentral", "ann: /", "place ann 1 64 0 54");
			for (String[] place : places) {
				// For every place, ann moves there and creates the office or address with a
				// confirm. She then places a chest (54) one block east and a sign (68) two blocks
				// east.
				String[] at = place[2].split(" ");
				s.send("move ann " + place[2], place[1] == null ? "ann: /setlocal " + place[0] : "ann: /setaddr " + place[0]
						+ " " + place[1], "ann: /", "place ann " + (Integer.parseInt(at[0]) + 1) + " 64 " + at[2] + " 54",
						"place ann " + (Integer.parseInt(at[0]) + 2) + " 64 " + at[2] + " 68");
				// Each route runs from its town's post office (entry 0 or 3) straight to the
				// address.
				if (place[1] != null) {
					s.send("ann: /setroute " + place[0] + " " + place[1], "move ann " + places[place[0].equals("north") ? 0 : 3][2],
							"ann: /first", "move ann " + place[2], "ann: /last", "tick 10");
				}
			}
			s.send("ann: /owneraddr north mill bob", "ann: /", "ann: /owneraddr south dock dave", "ann: /");
			// A letter to dave goes into north's chest and one to bob into south's, so each letter
			// has to cross between the two towns.
			s.send("move ann 300 64 -200", "book ann dave Hi", "click ann 301 64 -200 left", "move ann 100 64 300",
					"book ann bob Hi", "click ann 101 64 300 left", "ann: /postal talk");
			// The live config is changed after start, so these two timeouts of 0 seconds apply
			// from the next rounds on.
			VA_postal.plugin.getConfig().set("Settings.Central_timeout_seconds", "0");
			VA_postal.plugin.getConfig().set("Settings.Watchdog_seconds", "0");
			String rounds = plain(s.send("tick 230", "tick 200"));
			for (int i = 0; i < 6; i++) {
				Thread.sleep(1000); // the postmaster goes to the office he visited the longest (whole seconds) ago
				rounds += plain(s.send("tick 200"));
			}
			// South sends one letter and receives one; the letters then sit in the address chests
			// one block east of mill (331) and dock (131).
			assertTrue(rounds.contains("Central: 1 letters out of and 1 into south"), rounds);
			assertTrue(s.send("block world 331 64 -200").contains("holding 0: book \"bob\" by ann"), rounds);
			assertTrue(s.send("block world 131 64 300").contains("holding 0: book \"dave\" by ann"), rounds);
		}
	}

	/** The running network with signs on the chests, address chests, and bob owning beta shop. */
	private Session mail() throws Exception {
		Session s = running();
		// Adds signs two blocks east of the central office, alpha and beta, plus a chest and sign
		// for alpha home and for beta shop. bob owns beta shop, so he is the addressee there.
		s.send("join bob world 0 64 0", "place ann 2 64 0 68", "place ann 102 64 100 68", "place ann 131 64 100 54",
				"place ann 132 64 100 68", "place ann 202 64 200 68", "place ann 201 64 230 54", "place ann 202 64 230 68",
				"ann: /owneraddr beta shop bob", "ann: /");
		return s;
	}

	@Test
	void aLetterGoesFromThePostOfficeThroughTheCentralOneToTheAddressee() throws Exception {
		try (Session s = mail()) {
			// Clicking alpha's sign while holding a book addressed to bob puts the book in the
			// chest at 101 64 100.
			s.send("move ann 100 64 100", "book ann bob Hello", "click ann 102 64 100 left");
			assertEquals("block world 101 64 100: 54 holding 0: book \"bob\" by ann\n", s.send("block world 101 64 100"));
			// In 500 ticks the letter leaves alpha through the central office and reaches beta.
			String rounds = plain(s.send("tick 500"));
			assertTrue(rounds.contains("Central: 1 letters out of and 0 into alpha"), rounds);
			assertTrue(rounds.contains("Central: 0 letters out of and 1 into beta"), rounds);
			// The expedited beta shop round brings the letter to the address; its sign then shows
			// one mail.
			s.send("ann: /expedite beta shop", "tick 200");
			assertTrue(s.send("block world 202 64 230").contains("\"Beta Shop\" \"bob\" \"Open, 1 mail\""));
			assertTrue(s.send("bob: /att").contains("[bob] Mail at Beta Shop: 1 letters."));
			// bob opens his chest and takes slot 0 into his inventory.
			s.send("click bob 201 64 230 left", "take bob 0");
			assertTrue(s.send("inventory bob").contains("holds book \"bob\" by ann"));
		}
	}

	@Test
	void postalChestsAndSignsAreProtectedAndTheOwnerClaimsAndOpensHis() throws Exception {
		try (Session s = mail()) {
			s.send("move ann 100 64 100", "book ann bob Hi", "click ann 102 64 100 left", "ann: /closeaddr beta shop", "ann: /");
			// /distr takes the letter to beta's post office but, as the rounds, not into the closed address
			assertTrue(s.send("ann: /distr").contains("[ann] Mail distributed: 2 letters moved."));
			s.send("ann: /openaddr beta shop", "ann: /", "ann: /distr");
			// a post office's chest takes letters only; nobody breaks it or its sign
			assertTrue(s.send("click carl 101 64 100", "inventory ann").contains("nothing open"));
			s.send("join carl world 200 64 231", "break carl 201 64 230", "break carl 202 64 230");
			// Both of carl's breaks fail: the chest keeps its book and the sign keeps its text.
			assertTrue(s.send("block world 201 64 230").contains(": 54 holding 0: book"));
			assertTrue(s.send("block world 202 64 230").contains(": 68 reading"));
			// carl sees bob's letter but cannot take it
			assertTrue(s.send("click carl 201 64 230 left", "take carl 0").contains("[carl] Only the owner takes the mail"));
			// an address without owner is claimed by the first who clicks its chest
			s.send("ann: /owneraddr alpha home none", "ann: /");
			// An address given owner "none" goes to dan on his first click of its chest.
			assertTrue(s.send("join dan world 130 64 101", "click dan 131 64 100 left").contains("[dan] The mailbox of Alpha Home is yours."));
			// A click on the owner's sign closes the address, and the sign changes to show it.
			assertTrue(s.send("click dan 132 64 100 left").contains("[dan] Your address is closed for the postman."));
			assertTrue(s.send("block world 132 64 100").contains("\"Alpha Home\" \"dan\" \"Closed, 0 mail\""));
			// in bypass mode a post office's chest and sign break too
			s.send("ann: /postal bypass", "break ann 102 64 100", "break ann 101 64 100");
			assertEquals("block world 101 64 100: 0\nblock world 102 64 100: 0\n",
					s.send("block world 101 64 100", "block world 102 64 100"));
		}
	}

	@Test
	void aPackageIsAcceptedOrRefusedAndRefusedItemsGoBack() throws Exception {
		try (Session s = mail()) {
			// Item 1 in a stack of 5, shown as STONE in the answers below.
			s.send("hold ann 1 5");
			assertTrue(s.send("ann: /package bob").contains("[ann] Ready to send 5 x STONE to bob."));
			assertTrue(s.send("ann: /").contains("[bob] ann sent you a package: 5 x STONE. /accept or /refuse"));
			// Refusing sends the stack back to the sender's inventory.
			assertTrue(s.send("bob: /refuse").contains("[ann] bob refused your package; its 5 x STONE came back."));
			assertTrue(s.send("inventory ann").contains("STONE x5"));
			s.send("hold ann 54 2", "ann: /package bob", "ann: /");
			assertTrue(s.send("bob: /accept").contains("[bob] You accepted the package from ann: 2 x CHEST."));
			assertTrue(s.send("inventory bob").contains("CHEST x2"));
			// Once accepted, nothing waits for bob any more.
			assertTrue(s.send("bob: /accept").contains("[bob] No package waits for you."));
		}
	}

	@Test
	void aPackageGoesOnlyToAKnownPlayerAndOverwritesNoOther() throws Exception {
		try (Session s = start("join ann world 0 64 0", "join bob world 5 64 0", "hold ann 1 4")) {
			// A name nobody has used is refused, and ann keeps her stones.
			assertTrue(s.send("ann: /package bbo").contains("[ann] No player bbo has been here."));
			assertTrue(s.send("inventory ann").contains("holds STONE x4"));
			// Each side sends one item to the other, and bob quits with ann's package waiting for
			// him.
			s.send("hold ann 42 1", "ann: /package bob", "ann: /", "hold bob 57 1", "bob: /package ann", "bob: /", "quit bob");
			// Refusing would return bob's package to him, but he is away with a package already
			// waiting, so his stays with ann.
			assertTrue(s.send("ann: /refuse").contains("[ann] bob is away and a package waits for him already; his stays"));
			s.send("join bob world 5 64 0");
			assertTrue(s.send("bob: /accept").contains("[bob] You accepted the package from ann: 1 x item 42."));
			// Once the first package has been accepted, ann's refusal is kept until bob joins and
			// accepts.
			s.send("quit bob", "ann: /refuse", "join bob world 5 64 0");
			assertTrue(s.send("bob: /accept").contains("[bob] Your package came back from ann: 1 x item 57."));
		}
	}

	@Test
	void npcsReplyAtMostEveryTenSecondsAndMonstersDoNotSpawnOnTheRoutes() throws Exception {
		try (Session s = mail()) {
			s.send("tick 330");
			assertTrue(s.send("npc click ann 0").contains("[ann] Hello Ann, I run the post office."));
			// A second click within ten seconds gets no reply.
			assertEquals("", s.send("npc click ann 0"));
			assertTrue(s.send("npc bump ann 0").contains("[ann] Ann, please let the postman pass."));
			assertEquals("", s.send("npc bump ann 0"));
			// The spot 115 64 100 lies on alpha home's route, so a zombie is held back there while
			// a cow is not.
			assertTrue(s.send("spawn zombie world 115 64 100").contains("zombie did not spawn"));
			assertTrue(s.send("spawn cow world 115 64 100").contains("cow spawned"));
			assertTrue(s.send("spawn zombie world 900 64 900").contains("zombie spawned"));
			// Chunk 7 6 spans x 112–127 and z 96–111, which includes the waypoint at 115 64 100,
			// so it stays loaded.
			assertTrue(s.send("unload world 7 6").contains("stays loaded"));
			// A joining player is greeted 25 ticks after joining.
			assertTrue(s.send("join carl world 0 64 0", "tick 25").contains("[carl] Welcome Carl, your mail comes by the VA Postal"));
		}
	}
}
