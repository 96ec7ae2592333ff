/*
 * Checks VA_ptrack's tracking command through console lines, with alice, bob and carol joined at
 * fixed spots. A player picks a target with /ptrack and a partial name, then confirms with "/", as
 * track() does. Tracking then points the compass, fills the sidebar or sends chat lines on ticks.
 * Some tests shift times in Pcache's static arrays to pass the confirm timeout or the chat
 * interval without waiting.
 */
package com.galvavio.minecraft.va_ptrack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.galvavio.minecraft.va_ptrack.cache.Pcache;

import standin.Session;

/** The jobs of VA_ptrack, driven through the stand-in server's console lines. */
class VA_ptrackTest {
    /**
     * A fresh directory per test; the config read after a Session closes comes from here.
     */
    @TempDir
    Path dir;

    /**
     * bob stands 10 blocks east of alice and carol 30 blocks south.
     */
    private static final String[] PLAYERS = {
        "join alice world 0 64 0", "join bob world 10 64 0", "join carol world 0 64 30"};

    private Session start(String config) throws Exception {
        return new Session(dir.toFile(), "VA_ptrack", config, PLAYERS);
    }

    private static String track(Session s, String tracker, String partial) {
        // The request and its confirm; the combined output includes the confirm's answer.
        return s.send(tracker + ": /ptrack " + partial, tracker + ": /");
    }

    @Test
    void enableWritesDefaultsAndChoosesTheHud() throws Exception {
        try (Session s = start(null)) {
            assertTrue(s.started.contains("[Ptrack] Using ScoreBoard for HUD display"), s.started);
        }
        // The config is read after the first Session has closed, while the file is still there.
        String config = Files.readString(dir.resolve("plugins/VA_ptrack/config.yml"));
        for (String key : new String[] {"Scoreboard: 'true'", "Minutes: '5'", "Custom_perm: group.admin", "No_perms: 'true'"}) {
            assertTrue(config.contains(key), config);
        }
        try (Session s = start("System:\n  Scoreboard: 'false'\n")) {
            assertTrue(s.started.contains("[Ptrack] Not using ScoreBoard"), s.started);
        }
    }

    @Test
    void matchConfirmTrackAndStop() throws Exception {
        try (Session s = start(null)) {
            assertTrue(s.send("alice: /ptrack").contains("[alice] Usage: /ptrack <player>"));
            // an exact name wins over a player who joined earlier and contains it
            assertTrue(s.send("join al world 5 64 5", "alice: /ptrack al").contains("Ready to lock on to: Al\n"));
            assertEquals("[alice] Ready to lock on to: Alice\n[alice] Press '/' to confirm.\n", s.send("alice: /ptrack ali"));
            // The one match for "ali" is alice herself, which is refused only at the confirm.
            assertTrue(s.send("alice: /").contains("[alice]  You are not allowed to track yourself."));
            // a slot without a trackee: stop tells the player nothing rather than failing
            assertFalse(s.send("alice: /ptrack stop").contains("[alice]"));
            assertTrue(s.send("alice: /ptrack bo").contains("[alice] Ready to lock on to: Bob"));
            assertTrue(s.send("alice: /ptrack zz").contains("[alice] No Player names matchng: zz"));
            // the other command dropped the pending one
            assertTrue(s.send("alice: /").contains("Unknown command"));
            // "BOB" in capitals still finds bob.
            assertTrue(track(s, "alice", "BOB").contains("[alice] Ptrack now tracking: Bob"));
            assertTrue(s.send("compass alice").contains("points at world 10.0 64.0 0.0"));
            assertTrue(s.send("alice: /ptrack stop").contains("[alice] Ptrack stopped tracking: Bob"));
            // Stopping puts the compass back to 0 64 0, where it pointed before tracking.
            assertTrue(s.send("compass alice").contains("points at world 0.0 64.0 0.0"));
            assertTrue(s.send("sidebar alice").contains("alice has no sidebar"));
            // tracking carol in place of bob: stop still restores the compass held before
            track(s, "alice", "bob");
            track(s, "alice", "car");
            // Switching targets keeps the compass target from before the first tracking, so
            // stopping still restores 0 64 0.
            assertTrue(s.send("alice: /ptrack stop", "compass alice").contains("points at world 0.0 64.0 0.0"));
        }
    }

    @Test
    void aFullServerHasASlotForEveryPlayer() throws Exception {
        try (Session s = start(null)) {
            // the stand-in's maximum is 20 players: these 17 and alice, bob and carol
            for (int i = 1; i <= 17; i++) {
                s.send("join p" + i + " world 0 64 0", "p" + i + ": /ptrack alice");
            }
            s.send("alice: /ptrack bob", "bob: /ptrack alice");
            assertTrue(s.send("carol: /ptrack alice").contains("[carol] Ready to lock on to: Alice"));
        }
    }

    @Test
    void sidebarFollowsTheTrackee() throws Exception {
        try (Session s = start(null)) {
            track(s, "alice", "bob");
            s.send("move bob 0 70 20", "tick 10");
            assertTrue(s.send("compass alice").contains("points at world 0.0 70.0 20.0"));
            // bob moved 20 blocks along z and 6 up, from 64 to 70.
            assertEquals("alice's sidebar: Bob\n  Dist: 20\n  Elev: 6\n", s.send("sidebar alice"));
        }
    }

    @Test
    void chatShowsDistanceAtMostEveryThreeSeconds() throws Exception {
        try (Session s = start("System:\n  Scoreboard: 'false'\n")) {
            track(s, "alice", "bob");
            // The first tick sends a line right away; bob is 10 blocks east at the same height.
            assertEquals("[alice] [Tracking] bob Distance: 10 Elevation: 0\n", s.send("tick 10"));
            assertEquals("", s.send("move bob 20 61 0", "tick 10"));
            // Moving alice's last message time back by 3 lets the next tick send a line.
            Pcache.lastMessageTime[Pcache.indexOf("alice")] -= 3;
            // bob at 20 61 0 is 20 blocks east and 61 − 64 = −3 in height.
            assertEquals("[alice] [Tracking] bob Distance: 20 Elevation: -3\n", s.send("tick 10"));
            assertTrue(s.send("compass alice").contains("points at world 20.0 61.0 0.0"));
        }
    }

    @Test
    void trackingEndsWhenTheTrackeeLeavesTheWorldOrQuits() throws Exception {
        try (Session s = start(null)) {
            track(s, "alice", "bob");
            // When bob changes world, tracking ends: the compass returns and the sidebar goes.
            assertEquals("[alice] Bob is in world nether\n", s.send("move bob 0 64 0 nether", "tick 10"));
            assertTrue(s.send("compass alice").contains("points at world 0.0 64.0 0.0"));
            assertTrue(s.send("sidebar alice").contains("alice has no sidebar"));
            s.send("tick 10");
            // The extra tick with no one tracking leaves the private trackTask null.
            Field task = VA_ptrack.class.getDeclaredField("trackTask");
            task.setAccessible(true);
            assertNull(task.get(null));
            // a new session starts the timer again
            s.send("move bob 10 64 0 world");
            track(s, "alice", "bob");
            s.send("move bob 30 64 0", "tick 10");
            assertTrue(s.send("compass alice").contains("points at world 30.0 64.0 0.0"));
            // bob quitting ends alice's tracking, with this message.
            assertTrue(s.send("quit bob", "tick 10").contains("[alice] Bob has quit the game."));
        }
    }

    @Test
    void minutesSetsTheExpiryAndBadMinutesMeanFive() throws Exception {
        try (Session s = start("System:\n  Minutes: '0'\n")) {
            track(s, "alice", "bob");
            // Minutes 0 ends tracking on the first tick.
            assertTrue(s.send("tick 10").contains("[alice] Ptrack has stopped tracking: Bob"));
        }
        try (Session s = start("System:\n  Minutes: soon\n")) {
            track(s, "alice", "bob");
            // "soon" is not a number, so the default of five minutes applies and tracking goes on.
            assertEquals("", s.send("tick 10"));
            assertTrue(s.send("sidebar alice").contains("Dist: 10"));
        }
    }

    @Test
    void confirmRefusesLateOrGoneTargetsAndQuitDropsThePending() throws Exception {
        try (Session s = start(null)) {
            s.send("alice: /ptrack bob");
            // Moving the pending time back 60 makes the confirm too late.
            Pcache.pendingTimes[Pcache.indexOf("alice")] -= 60;
            assertTrue(s.send("alice: /").contains("[alice] Confirm timeout."));
            assertTrue(track(s, "alice", "car").contains("[alice] Ptrack now tracking: Carol"));
            s.send("move bob 0 64 0 nether");
            // A target in another world is refused at the confirm.
            assertTrue(track(s, "alice", "bob").contains("[alice] Bob is in world nether"));
            s.send("alice: /ptrack bob", "quit bob");
            // bob left between the request and the confirm.
            assertTrue(s.send("alice: /").contains("[alice] Bob not online anymore."));
            s.send("carol: /ptrack alice", "quit carol", "join carol world 0 64 30");
            // carol's quit dropped her pending request, so after rejoining "/" is unknown.
            assertTrue(s.send("carol: /").contains("Unknown command"));
        }
    }

    @Test
    void permissionsGateTheCommand() throws Exception {
        try (Session s = start("System:\n  No_perms: 'false'\n  Custom_perm: va.custom\n")) {
            assertTrue(s.send("alice: /ptrack bob").contains("[alice] Unauthorized use of /ptrack command"));
            // A second word after the name still gets the refusal.
            assertTrue(s.send("alice: /ptrack bob <validated>").contains("Unauthorized use of /ptrack command"));
            assertTrue(s.send("perm alice ptrack.ptrack", "alice: /ptrack bob").contains("Ready to lock on to: Bob"));
            assertTrue(s.send("perm bob ptrack.admin", "bob: /ptrack car").contains("Ready to lock on to: Carol"));
            assertTrue(s.send("perm carol va.custom", "carol: /ptrack ali").contains("Ready to lock on to: Alice"));
            // dave is an operator with no permission node, and he may use the command.
            assertTrue(s.send("op dave", "join dave world 0 0 0", "dave: /ptrack ali").contains("Ready to lock on to: Alice"));
        }
    }
}
