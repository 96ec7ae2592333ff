/*
 * Each test starts a fresh Session in a temporary directory, with VA_gpsTowny, optional config.yml
 * text and the WORLD lines, then checks the replies to console lines. A town line gives a name, a
 * world, x and z, then a resident count and a size, as the Res and Size columns show. The last
 * test also loads VA_gps to check how the two plugins share /gps.
 */
package com.galvavio.minecraft.va_gpsTowny;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Session;

/** The jobs of VA_gpsTowny, driven through the stand-in server's console lines. */
class VA_gpsTownyTest {
	@TempDir
	Path dir;

	// Home blocks centre on Gamma (24,-56) 60 away, Alpha (104,104) 147 away, Beta_town (-200,40) 203 away.
	private static final String[] WORLD = {
		"town Alpha world 100 100 5 12", "town Beta_town world -200 40 3 7", "town Gamma world 30 -60 2 4",
		"town Delta nether 10 10 9 20", "join ann world 0 64 0"};

	private Session start(String config) throws Exception {
		return new Session(dir.toFile(), "VA_gpsTowny", config, WORLD);
	}

	@Test
	void enableWritesDefaultsCountsResidentsAndStops() throws Exception {
		Session s = start(null);
		assertTrue(s.started.contains("[gpsTowny] Using Towny."), s.started);
		String config = Files.readString(dir.resolve("plugins/VA_gpsTowny/config.yml"));
		for (String key : new String[] {"Max_towns: '8'", "Set_compass: 'true'", "Custom_perm: group.admin", "No_perms: 'true'"}) {
			assertTrue(config.contains(key), config);
		}
		// Registration comes on the fifth tick. It counts 5, 3, 2 and 9 residents, 19 in all,
		// Delta's in the nether included.
		assertFalse(s.send("tick 4").contains("registered"));
		assertTrue(s.send("tick 1").contains("[VA_gpsTowny] gpsTowny registered 19 Towny residents"));
		assertTrue(s.send("stop").contains("[gpsTowny] stopped"));
		s.close();
	}

	@Test
	void listShowsSameWorldTownsNearestFirst() throws Exception {
		try (Session s = start(null)) {
			String list = s.send("ann: /gps");
			// From ann, Gamma's centre gives atan2(24, 56), about 23 degrees, which rounds to
			// sector 1, NE. Names are padded with dashes to 16 characters.
			assertTrue(list.contains("Dist   Cmp   Size   Res    Name                   Type\n"
					+ "[ann] 0060  NE  0004  002    Gamma-----------  Residential\n"
					+ "[ann] 0147  SE  0012  005    Alpha-----------  Residential\n"
					+ "[ann] 0203   W   0007  003    Beta_Town-------  Residential\n"), list);
			assertFalse(list.contains("Delta"));
			// A player in a world with no towns gets the empty-list reply.
			assertTrue(s.send("join bob end 0 64 0", "bob: /gps").contains("[bob] There are no towns to plot."));
		}
	}

	@Test
	void usageLine() throws Exception {
		try (Session s = start(null)) {
			assertTrue(s.send("ann: /gps ?").contains("[ann] Usage: /gps [town]"));
		}
	}

	@Test
	void commandBlockIsSkipped() throws Exception {
		List<String> told = new ArrayList<>();
		// This sender is not a Player. The command must not fail with an internal error, and ann's
		// /gps must still work afterwards.
		CommandSender block = new CommandSender() {
			public void sendMessage(String message) { told.add(message); }
			public String getName() { return "@"; }
			public boolean isOp() { return true; }
			public boolean hasPermission(String name) { return true; }
		};
		try (Session s = start(null)) {
			s.server.dispatchCommand(block, "gps gam");
			assertFalse(told.toString().contains("internal error"), told.toString());
			assertTrue(s.send("ann: /gps gam").contains("Ready to set compass to: Gamma"));
		}
	}

	@Test
	void listStopsAtMaxTownsOrFiveWhenUnreadable() throws Exception {
		try (Session s = start("System:\n  Max_towns: '2'\n")) {
			String list = s.send("ann: /gps");
			// Only the two nearest, Gamma and Alpha, are listed.
			assertTrue(list.contains("Alpha") && !list.contains("Beta"), list);
		}
		try (Session s = start("System:\n  Max_towns: many\n")) {
			// Nearest first, the towns run Gamma, Alpha, Beta_town, E, F, G, so a limit of five
			// ends at F.
			String list = s.send("town E world 500 0 1 1", "town F world 600 0 1 1", "town G world 700 0 1 1", "ann: /gps");
			assertTrue(list.contains("F-----") && !list.contains("G-----"), list);
		}
	}

	@Test
	void matchConfirmPointsCompassAtHomeBlockCentre() throws Exception {
		try (Session s = start(null)) {
			String reply = s.send("ann: /gps bet");
			assertTrue(reply.contains("[ann] Ready to set compass to: Beta_Town\n[ann] Press '/' to confirm."), reply);
			assertTrue(s.send("ann: /").contains("[ann] Compass successfully set to town: Beta_Town"));
			// The compass targets the home block centre at y 0, not at the player's height.
			assertTrue(s.send("compass ann").contains("points at world -200.0 0.0 40.0"));
			// Delta exists, but it is in the nether.
			assertTrue(s.send("ann: /gps delta").contains("[ann] No local towns matching: Delta"));
		}
	}

	@Test
	void exactNameWinsAndAnotherCommandDropsThePending() throws Exception {
		try (Session s = start(null)) {
			// Gam is 2000 blocks out, far behind Gamma, yet its exact name wins for "gam".
			s.send("town Gam world 2000 0 1 1");
			assertTrue(s.send("ann: /gps gam").contains("Ready to set compass to: Gam\n"));
			// Any other /gps command, even the usage line, drops the pending target.
			s.send("ann: /gps ?");
			assertTrue(s.send("ann: /").contains("Unknown command"));
		}
	}

	@Test
	void permissionsGateTheCommands() throws Exception {
		try (Session s = start("System:\n  No_perms: 'false'\n  Custom_perm: va.custom\n")) {
			assertTrue(s.send("ann: /gps").contains("[ann] Unauthorized use of /gps command"));
			// Each grant works alone: gpstowny.gps, gpstowny.admin, the custom permission, or
			// operator status. Each grant is given before that player joins.
			assertTrue(s.send("perm ann gpstowny.gps", "ann: /gps").contains("Gamma"));
			assertTrue(s.send("perm bob gpstowny.admin", "join bob world 0 0 0", "bob: /gps").contains("Gamma"));
			assertTrue(s.send("perm cal va.custom", "join cal world 0 0 0", "cal: /gps").contains("Gamma"));
			assertTrue(s.send("op dan", "join dan world 0 0 0", "dan: /gps").contains("Gamma"));
		}
	}

	@Test
	void quitFreesTheSlot() throws Exception {
		try (Session s = start(null)) {
			// Quitting drops ann's pending target, so after she rejoins the bare / is unknown.
			s.send("ann: /gps alpha", "quit ann", "join ann world 0 64 0");
			assertTrue(s.send("ann: /").contains("Unknown command"));
		}
	}

	@Test
	void withVaGpsOnePluginKeepsGpsAndTheOtherAnswersPrefixed() throws Exception {
		Thread thread = Thread.currentThread();
		ClassLoader saved = thread.getContextClassLoader();
		// The sibling module's compiled classes, found by a path relative to this module, go onto
		// the context class loader so the session can load VA_gps too.
		URL gps = new File("../va_gps/target/classes").toURI().toURL();
		thread.setContextClassLoader(new URLClassLoader(new URL[] {gps}, saved));
		try (Session s = start(null)) {
			assertTrue(s.send("ann: /gps").contains("Gamma"));
			// The namespaced form reaches VA_gps, and WORLD defines no warps for it.
			assertTrue(s.send("ann: /va_gps:gps").contains("[ann] There are no warps to plot."));
		} finally {
			// Restoring the saved loader keeps later tests from seeing VA_gps.
			thread.setContextClassLoader(saved);
		}
	}
}
