/*
 * Each test starts a fresh Session in a temporary directory, with the VA_gps plugin, optional
 * config.yml text and the WORLD lines. It then sends console lines and checks the text that comes
 * back. A line such as "alice: /gps" runs that command as alice. Some tests read or change the
 * static Pcache arrays directly, so they rely on the plugin's static slot state.
 */
package com.galvavio.minecraft.va_gps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.galvavio.minecraft.va_gps.cache.Pcache;

import standin.Session;
import standin.StandinServer;

/** The jobs of VA_gps, driven through the stand-in server's console lines. */
class VA_gpsTest {
	@TempDir
	Path dir;

	/**
	 * alice stands at 0 64 0. The nether warp never shows in her list, and her four world warps
	 * sort as Mineshaft 20, Market_square about 50, Home about 100 and Mine about 202 blocks away.
	 */
	private static final String[] WORLD = {
		"warp Home world 10 64 -100", "warp Mine world 200 64 30", "warp market_square world -50 70 5",
		"warp Mineshaft world 0 64 20", "warp Nether_gate nether 0 64 0",
		"join alice world 0 64 0", "join bob world 5 64 5"};

	private Session start(String config) throws Exception {
		return new Session(dir.toFile(), "VA_gps", config, WORLD);
	}

	@Test
	void enableWritesDefaultsHooksAndStops() throws Exception {
		Session s = start(null);
		assertTrue(s.started.contains("[GPS] Using Vault for permissions hook."), s.started);
		assertTrue(s.started.contains("[GPS] Using Essentials for warp locations"), s.started);
		String config = Files.readString(dir.resolve("plugins/VA_gps/config.yml"));
		// With no config given, the plugin writes these defaults, and the file text is matched
		// quotes included.
		for (String key : new String[] {"Max_warps: '8'", "Set_compass: 'true'", "Custom_perm: group.admin", "No_perms: 'true'"}) {
			assertTrue(config.contains(key), config);
		}
		assertTrue(s.send("stop").contains("[GPS] stopped"));
		s.close();
	}

	@Test
	void vaultWithoutPermissionProviderFallsBackToBukkit() throws Exception {
		try (Session s = start("System:\n  No_perms: 'false'\n")) {
			// The server's service list is private, so reflection clears it. Turning the plugin
			// off and on runs its enable step again, which then finds no permission provider
			// behind Vault.
			Field services = StandinServer.class.getDeclaredField("services");
			services.setAccessible(true);
			((List<?>) services.get(s.server)).clear();
			VA_gps.plugin.setEnabled(false);
			VA_gps.plugin.setEnabled(true);
			assertTrue(s.send().contains("[GPS] Using Bukkit for permissions."));
			assertTrue(s.send("alice: /gps").contains("Unauthorized use of /gps command"));
			assertTrue(s.send("perm alice gps.gps", "alice: /gps").contains("Home"));
		}
	}

	@Test
	void listShowsSameWorldWarpsNearestFirstWithHeadings() throws Exception {
		try (Session s = start(null)) {
			// Market_square lies at dx -50, dz +5. atan2 gives about -95.7 degrees, which is 264.3
			// after adding 360, and 264.3/45 rounds to 6, the " W " point. Distances are padded to
			// four digits.
			assertEquals("[alice] \n[alice] Dist   Cmp   Warp Name\n"
					+ "[alice] 0020   S    Mineshaft\n[alice] 0050   W    Market_Square\n"
					+ "[alice] 0100   N    Home\n[alice] 0202   E    Mine\n", s.send("alice: /gps"));
			assertTrue(s.send("alice: /gps ?").contains("[alice] Usage: /gps [warp]"));
			assertTrue(s.send("join carol nowhere 0 0 0", "carol: /gps").contains("[carol] There are no warps to plot."));
		}
	}

	@Test
	void listAndMatchStopAtMaxWarps() throws Exception {
		try (Session s = start("System:\n  Max_warps: '2'\n")) {
			String list = s.send("alice: /gps");
			assertTrue(list.contains("Market_Square") && !list.contains("Home"), list);
			// The match window is one wider than the list: Home (3rd) matches, Mine (4th) does not.
			assertTrue(s.send("alice: /gps hom").contains("Ready to set compass to: Home"));
			assertTrue(s.send("alice: /gps mine ").contains("Ready to set compass to: Mineshaft"));
		}
	}

	@Test
	void badMaxWarpsFallsBackToFive() throws Exception {
		try (Session s = start("System:\n  Max_warps: many\n")) {
			// The six lines are the blank line, the header and alice's four same-world warps.
			assertEquals(6, s.send("alice: /gps").split("\n").length);
		}
	}

	@Test
	void matchConfirmPointsCompass() throws Exception {
		try (Session s = start(null)) {
			// An exact name wins over a nearer warp that contains it.
			String reply = s.send("alice: /gps mine");
			assertTrue(reply.contains("[alice] Ready to set compass to: Mine\n[alice] Press '/' to confirm."), reply);
			assertTrue(s.send("alice: /").contains("[alice] Compass successfully set to warp: Mine"));
			// These are Mine's own coordinates, so confirming sets the compass to the warp itself.
			assertTrue(s.send("compass alice").contains("points at world 200.0 64.0 30.0"));
			// A name start also matches. The new /gps replaces the pending Mine target.
			assertTrue(s.send("alice: /gps mark").contains("Ready to set compass to: Market_Square"));
			assertTrue(s.send("alice: /gps zzz").contains("[alice] No local warps matching: Zzz"));
			// the other command dropped the pending one
			assertTrue(s.send("alice: /").contains("Unknown command"));
		}
	}

	@Test
	void confirmTimesOutAfterSixtySeconds() throws Exception {
		try (Session s = start(null)) {
			s.send("alice: /gps home");
			// Moving alice's stored command time back 60 seconds has the same effect as waiting a
			// minute.
			Pcache.cmd_stmp[Pcache.get_index_by_plr("alice")] -= 60;
			assertTrue(s.send("alice: /").contains("[alice] Confirm timeout."));
			// The compass stays at 0 64 0, not Home's 10 64 -100, because the timed-out confirm
			// changes nothing.
			assertTrue(s.send("compass alice").contains("points at world 0.0 64.0 0.0"));
		}
	}

	@Test
	void permissionsGateTheCommands() throws Exception {
		// With No_perms off, /gps needs a permission, and the custom one becomes va.custom.
		try (Session s = start("System:\n  No_perms: 'false'\n  Custom_perm: va.custom\n")) {
			assertTrue(s.send("alice: /gps").contains("[alice] Unauthorized use of /gps command"));
			// The /gpse form is refused by the same check.
			assertTrue(s.send("alice: /gpse home <validated>").contains("Unauthorized use of /gps command"));
			assertTrue(s.send("perm alice gps.gps", "alice: /gps").contains("Home"));
			assertTrue(s.send("perm bob va.custom", "bob: /gps").contains("Home"));
			// An operator gets in without any permission being granted.
			assertTrue(s.send("op carol", "join carol world 0 0 0", "carol: /gps").contains("Home"));
		}
	}

	@Test
	void quitFreesTheSlot() throws Exception {
		try (Session s = start(null)) {
			s.send("alice: /gps home");
			int slot = Pcache.get_index_by_plr("alice");
			s.send("quit alice");
			// After quit, alice's slot is marked free and is the next one handed out.
			assertFalse(Pcache.in_use[slot]);
			assertEquals(slot, Pcache.get_new_or_existing_index("bob"));
		}
	}
}
