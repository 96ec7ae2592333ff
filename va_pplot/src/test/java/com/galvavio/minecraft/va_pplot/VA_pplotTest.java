/*
 * Checks VA_pplot's /pplot list through console lines, with WORLD's warps and players set up
 * before each test. Each test starts a Session with a config as YAML text, or null for the
 * plug-in's defaults, and compares the printed rows exactly. The rows show distance, compass
 * heading, name and, with Essentials, the nearest warp in the player's own world.
 */
package com.galvavio.minecraft.va_pplot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Session;

/** The jobs of VA_pplot, driven through the stand-in server's console lines. */
class VA_pplotTest {
	/**
	 * A fresh directory per test, so every start writes its config anew.
	 */
	@TempDir
	Path dir;

	// Portal lies in another world at carol's very spot; bob stands 36 blocks above the level of Spawn.
	private static final String[] WORLD = {
		"warp Spawn world 0 64 0", "warp Market world 100 64 -100", "warp Farm world -200 64 300",
		"warp Portal nether -100 70 200",
		"join alice world 10 64 10", "join bob world 40 100 -20", "join carol world -100 70 200",
		"join dave world 500 64 10", "join erin nether 0 64 0"};

	private Session start(String config) throws Exception {
		// An explicit config overrides only the keys it names.
		return new Session(dir.toFile(), "VA_pplot", config, WORLD);
	}

	@Test
	void enableWritesDefaultsHooksEssentialsAndStops() throws Exception {
		// Not in try-with-resources, so that the console "stop" can run before close.
		Session s = start(null);
		assertTrue(s.started.contains("[Pplot] Using Essentials for warp locations"), s.started);
		String config = Files.readString(dir.resolve("plugins/VA_pplot/config.yml"));
		for (String key : new String[] {"Essentials: 'true'", "Custom_perm: group.admin", "No_perms: 'true'",
				"Max_players: '8'", "Set_compass: 'true'"}) {
			assertTrue(config.contains(key), config);
		}
		assertTrue(s.send("stop").contains("[Pplot] Stopped"));
		s.close();
	}

	@Test
	void listWithEssentialsShowsPlayersNearestFirstWithTheirNearestWarp() throws Exception {
		try (Session s = start(null)) {
			// Player distances are 3-D, warp distances level; erin and the nether warp are in another world.
			assertEquals("[alice] \n[alice] Dist   Cmp   Player----------  Nearest_Warp----   Dist\n"
					+ "[alice] 0055  NE  Bob-------------  Spawn-----------  044\n"
					+ "[alice] 0219  SW  Carol-----------  Farm------------  141\n"
					+ "[alice] 0490   E   Dave------------  Market----------  414\n", s.send("alice: /pplot"));
		}
	}

	@Test
	void listWithoutEssentialsShowsShortRowsInAllEightHeadings() throws Exception {
		try (Session s = start("System:\n  Essentials: 'false'\n  Set_compass: 'false'\n")) {
			assertTrue(s.started.contains("[Pplot] Essentials disabled in 'config.yml."), s.started);
			s.send("join north world 10 64 -50", "join se world 100 64 100", "join south world 10 64 100",
					"join nw world -50 64 -50", "join west world -300 64 10");
			// Each heading follows the offset: north at z −60 is N, nw at (−60, −60) is 84.85 →
			// 0084 NW, and se at (90, 90) is 127.3 → 0127 SE.
			assertEquals("[alice] \n[alice] Dist   Cmp   Player----------\n"
					+ "[alice] 0055  NE  Bob-------------\n[alice] 0060   N   North-----------\n"
					+ "[alice] 0084  NW  Nw--------------\n[alice] 0090   S   South-----------\n"
					+ "[alice] 0127  SE  Se--------------\n[alice] 0219  SW  Carol-----------\n"
					+ "[alice] 0310   W   West------------\n[alice] 0490   E   Dave------------\n",
					s.send("alice: /pplot"));
			// Set_compass is false, so the list leaves the compass at spawn.
			assertTrue(s.send("compass alice").contains("points at world 0.0 64.0 0.0"));
		}
	}

	@Test
	void aloneOrOneWordGetsNoListOrUsage() throws Exception {
		try (Session s = start(null)) {
			// erin is the only player in the nether, so nobody is plotted.
			assertEquals("[erin] There are no players to plot.\n", s.send("erin: /pplot"));
			assertEquals("[alice] Usage: /pplot\n", s.send("alice: /pplot bob"));
			// Two words are accepted and list everyone, unlike a single word.
			assertTrue(s.send("alice: /pplot bob now").contains("Bob"));
		}
	}

	@Test
	void listPointsCompassNorthFirst() throws Exception {
		try (Session s = start(null)) {
			assertTrue(s.send("compass alice").contains("points at world 0.0 64.0 0.0"));
			s.send("alice: /pplot");
			// The list turned the compass from spawn to a point due north along z.
			assertTrue(s.send("compass alice").contains("points at world 0.0 0.0 -1.255082E7"));
		}
	}

	@Test
	void maxPlayersCountsOnlyTheOthers() throws Exception {
		try (Session s = start("System:\n  Max_players: '1'\n")) {
			String list = s.send("alice: /pplot");
			assertTrue(list.contains("Bob") && !list.contains("Carol"), list);
			// With Max_players 1 only the nearest other player is listed: blank line, header and
			// Bob's row make 3 lines.
			assertEquals(3, list.split("\n").length);
		}
	}

	@Test
	void permissionsGateTheCommand() throws Exception {
		try (Session s = start("System:\n  No_perms: 'false'\n  Custom_perm: va.custom\n")) {
			// With No_perms false, alice without any permission is refused.
			assertEquals("[alice] Unauthorized use of /pplot command\n", s.send("alice: /pplot"));
			// pplot.admin, pplot.pplot, the configured Custom_perm and operator status each let
			// the command through.
			assertTrue(s.send("perm alice pplot.admin", "alice: /pplot").contains("Bob"));
			assertTrue(s.send("perm bob pplot.pplot", "bob: /pplot").contains("Alice"));
			assertTrue(s.send("perm carol va.custom", "carol: /pplot").contains("Alice"));
			assertTrue(s.send("op dave", "dave: /pplot").contains("Alice"));
		}
	}
}
