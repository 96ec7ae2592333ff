/*
 * Static helpers shared across the plugin. They queue LogBlock rollback tasks off the main thread,
 * manage PermissionsEx groups through the shared permissionManager, and convert locations to and
 * from world,x,y,z text. Teleport, op, game mode, flight and visibility changes are all deferred
 * to the main thread through the Bukkit scheduler. Player state is read from the Pcache arrays by
 * the index that Pcache.findIndex returns. Several methods use the text null, not a Java null, to
 * mean that no player or group applies.
 */
package com.galvavio.minecraft.va_superuser.common;

import com.galvavio.minecraft.va_superuser.VA_superuser;
import com.galvavio.minecraft.va_superuser.mysql.Pcache;

import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;

import ru.tehkode.permissions.PermissionGroup;
import ru.tehkode.permissions.PermissionManager;
import ru.tehkode.permissions.PermissionUser;
import ru.tehkode.permissions.bukkit.PermissionsEx;

public class Util {
    /**
     * Stays null until initPermissionManager runs; every group method dereferences it, so that
     * call must come first.
     */
    public static PermissionManager permissionManager = null;

    public static void initPermissionManager(){
        permissionManager = PermissionsEx.getPermissionManager();
    }

    ///////////////////////////////////
    public static void scheduleRollback(final String splayer, final int since_time) {
        // since_time is in epoch seconds. Nothing is queued before the plugin has started, or for
        // a player missing from Pcache.
        if (!VA_superuser.started) {
            return;
        }

        // Jailed players and guests are always rolled back; for anyone else
        // each kind of rollback is skipped when its cache flag is set.
        int index = Pcache.findIndex(splayer);
        if (index < 0) {
            return;
        }
        String rec_id = Pcache.recordIds[index];

        boolean rollbk_plr_wrk = true;
        boolean rollbk_tnt_wrk = true;
        boolean is_jailed = Pcache.is_jailed(index);
        boolean is_guest = Pcache.is_guest(index);
        // The empty branch keeps both flags true for jailed players and guests.
        if (is_jailed || is_guest) {
            // roll back both kinds of changes
        } else {
            if (Pcache.saveWork[index]) {
                rollbk_plr_wrk = false;
            }
            if (Pcache.saveTnt[index]) {
                rollbk_tnt_wrk = false;
            }
        }

        long right_now = (System.currentTimeMillis() / 1000L);
        // For example, a since_time 90 seconds ago gives 90 / 60 + 1 = 2 minutes.
        long elapsed_minutes = ((right_now - since_time) / 60L) + 1;
        // A start more than 1440 minutes back (one day) returns without queuing anything.
        if (elapsed_minutes > 24 * 60) {
            return;
        }

        // The task runs 5 ticks later on a scheduler thread, not on the main thread.
        Bukkit.getServer().getScheduler().runTaskLaterAsynchronously(VA_superuser.plugin, new RollbackTask(rollbk_plr_wrk, splayer, elapsed_minutes, rollbk_tnt_wrk), 5L);
    }


    ///////////////////////////////////
    public static void scheduleTimedRollback(final String splayer, final String time_parm, final boolean undo) {
        if (!VA_superuser.started) {
            return;
        }
        // time_parm is not checked here; TimedRollbackTask parses it when it runs.
        Bukkit.getServer().getScheduler().runTaskLaterAsynchronously(VA_superuser.plugin, new TimedRollbackTask(splayer, time_parm, undo), 5L);
    }

    ///////////////////////////////////
    public static int nowSeconds() {
        // Current epoch time in whole seconds, narrowed to int.
        long time = System.currentTimeMillis() / 1000L;
        return (int) time;
    }

    ///////////////////////////////////
    public static String intToString(int value) {
        String svalue = "0";
        try {
            // Returns the plain decimal text, so -42 gives "-42".
            svalue = Integer.toString(value).trim();
        } catch (Exception e) {
            svalue = "0";
        }
        if (svalue != null) {
            return svalue;
        }
        return "0";
    }

    ///////////////////////////////////
    public static int parseIntOrZero(String svalue) {
        // Null, empty or non-numeric text, decimals such as "1.5", and values outside the int
        // range all give 0. A caller therefore cannot tell "0" apart from bad input.
        if (svalue == null) {
            return 0;
        }
        int value = 0;
        try {
            value = Integer.parseInt(svalue);
        } catch (NumberFormatException numberFormatException) {
            value = 0;
        }
        return value;
    }

    ///////////////////////////////////
    public static String locationToString(Location loc) {
        // Each coordinate is floored to a whole block but printed as a double, so (10.7, 64.0,
        // -3.2) in world w gives "w,10.0,64.0,-4.0".
        String str_loc = loc.getWorld().getName() + ",";
        double x = (int) Math.floor(loc.getX());
        str_loc += Double.toString(x) + ",";
        double y = (int) Math.floor(loc.getY());
        str_loc += Double.toString(y) + ",";
        double z = (int) Math.floor(loc.getZ());
        str_loc += Double.toString(z);
        return str_loc;
    }

    ///////////////////////////////////
    public static Location parseLocation(String str) {
        // The reverse of locationToString: text of the form world,x,y,z. A coordinate that does
        // not parse becomes 0.0, and text with fewer than four comma parts throws an
        // ArrayIndexOutOfBoundsException.
        String[] arg = str.trim().split(",");
        // world,x,y,z
        double[] parsed = new double[3];
        for (int i = 0; i < 3; i++) {
            try {
                parsed[i] = Double.parseDouble(arg[i + 1].trim());
            } catch (NumberFormatException ex) {
                parsed[i] = 0.0d;
            }
        }
        // Bukkit.getWorld returns null for an unknown world name, so the Location may carry no
        // world.
        Location location = new Location(Bukkit.getWorld(arg[0]),
                parsed[0],
                parsed[1],
                parsed[2]);
        return location;
    }

    ///////////////////
    public static World getWorldSafe(String sworld) {
        World world = null;
        try {
            // Bukkit.getWorld already returns null for an unknown name; the catch also turns any
            // thrown exception into null.
            world = Bukkit.getWorld(sworld);
            return world;
        } catch (Exception e) {
            return null;
        }
    }

    ///////////////////
    public static Player findPlayer(String splayer) {
        Player player = null;
        try {
            // Matches the exact name of an online player only; any other name gives null.
            player = Bukkit.getPlayerExact(splayer);
        } catch (Exception e) {
            player = null;
        }
        return player;
    }

    ///////////////////
    public static String getGroupName(String splayer) {
        // Returns null when PermissionsEx gives no group array, MULTIPLE when the player has more
        // than one group, and otherwise the lower-cased name of the single group.
        PermissionUser user = permissionManager.getUser(splayer);
        PermissionGroup[] userGroups = user.getGroups();
        if (userGroups == null) {
            return null;
        }
        if (userGroups.length > 1) {
            return "MULTIPLE";
        }
        return userGroups[0].getName().toLowerCase().trim();
    }

    ///////////////////
    public static void setGroup(Player player, String group) {
        // Clearing first means the player ends up in just this group.
        clearGroups(player);
        addGroup(player, group);
    }

    ///////////////////
    public static void setGroup(String splayer, String group) {
        clearGroups(splayer);
        addGroup(splayer, group);
    }

    ///////////////////
    public static void addGroup(Player player, String group) {
        PermissionUser user = permissionManager.getUser(player.getName());
        user.addGroup(group);
    }

    ///////////////////
    public static void addGroup(String splayer, String group) {
        PermissionUser user = permissionManager.getUser(splayer);
        user.addGroup(group);
    }

    ///////////////////
    public static void removeGroup(Player player, String group) {
        PermissionUser user = permissionManager.getUser(player.getName());
        user.removeGroup(group);
    }

    ///////////////////
    public static void clearGroups(Player player) {
        PermissionUser user = permissionManager.getUser(player.getName());
        // Removes each group the user belongs to when the call is made.
        PermissionGroup[] userGroups = user.getGroups();
        for (int i = 0; i < userGroups.length; i++) {
            user.removeGroup(userGroups[i]);
        }
    }

    ///////////////////
    public static void clearGroups(String splayer) {
        PermissionUser user = permissionManager.getUser(splayer);
        PermissionGroup[] userGroups = user.getGroups();
        for (int i = 0; i < userGroups.length; i++) {
            user.removeGroup(userGroups[i]);
        }
    }

    ///////////////////
    public static boolean groupExists(String group) {
        boolean result = false;
        // The comparison is on full names, ignoring case, and stops at the first match.
        PermissionGroup[] allgroups = permissionManager.getGroups();
        for (int i = 0; i < allgroups.length; i++) {
            if (allgroups[i].getName().toLowerCase().equals(group.toLowerCase())) {
                result = true;
                break;
            }
        }
        return result;
    }

    ///////////////////
    // Matches on the first 3, then 2, then 1 letters; only a unique hit counts.
    public static String findGroupByPrefix(String sgroup) {
        // Example with groups admin, adventurer and builder: "adm" hits only admin, so admin is
        // returned. "ad" gets no 3-letter hit ("ad " against "adm", "adv" and "bui"), two 2-letter
        // hits and two 1-letter hits, so it returns "null". "b" hits builder only at one letter.
        PermissionGroup[] allgroups = permissionManager.getGroups();
        String teststr = padTo(sgroup, 3);
        String testcmp = "";
        String hitstr = "";
        int hits = 0;
        for (int i = 0; i < allgroups.length; i++) {
            testcmp = padTo(allgroups[i].getName(), 3);
            if (testcmp.equals(teststr)) {
                ++hits;
                hitstr = allgroups[i].getName();
            }
        }
        // Zero hits or a tie falls through to the next shorter prefix.
        if (hits == 1) {
            return hitstr.toLowerCase().trim();
        }

        teststr = padTo(sgroup, 2);
        testcmp = "";
        hitstr = "";
        hits = 0;
        for (int i = 0; i < allgroups.length; i++) {
            testcmp = padTo(allgroups[i].getName(), 2);
            if (testcmp.equals(teststr)) {
                ++hits;
                hitstr = allgroups[i].getName();
            }
        }
        if (hits == 1) {
            return hitstr.toLowerCase().trim();
        }

        teststr = padTo(sgroup, 1);
        testcmp = "";
        hitstr = "";
        hits = 0;
        for (int i = 0; i < allgroups.length; i++) {
            testcmp = padTo(allgroups[i].getName(), 1);
            if (testcmp.equals(teststr)) {
                ++hits;
                hitstr = allgroups[i].getName();
            }
        }
        if (hits == 1) {
            return hitstr.toLowerCase().trim();
        }

        // The text "null", not a Java null, signals that no group matched.
        return "null";
    }

    ///////////////////
    public static String resolveGroup(String sgroup) {
        // An exact name match, ignoring case, returns the input lower-cased. Otherwise the prefix
        // search is tried, and "null" means neither matched.
        if (groupExists(sgroup)) {
            return sgroup.toLowerCase().trim();
        }
        String result = findGroupByPrefix(sgroup);
        if (!("null".equals(result))) {
            return result.toLowerCase().trim();
        }
        return "null";
    }

    ///////////////////
    public static int getGroupRank(String sgroup) {
        PermissionGroup group = permissionManager.getGroup(sgroup);
        return group.getRank();
    }

    ///////////////////
    public static void sendGroupList(Player player) {
        // Names are capitalized before sorting, so the order does not depend on their case; the &a
        // code is translated to green by sendMessage.
        PermissionGroup[] allgroups = permissionManager.getGroups();
        String[] sgroups = new String[allgroups.length];
        for (int i = 0; i < allgroups.length; i++) {
            sgroups[i] = capitalize(allgroups[i].getName().trim());
        }
        Arrays.sort(sgroups);
        for (int i = 0; i < sgroups.length; i++) {
            sendMessage(player, "    &a" + sgroups[i]);
        }
    }

    ///////////////////
    public static void printGroupList() {
        // Writes the same sorted list as sendGroupList to the console, without a colour code.
        PermissionGroup[] allgroups = permissionManager.getGroups();
        String[] sgroups = new String[allgroups.length];
        for (int i = 0; i < allgroups.length; i++) {
            sgroups[i] = capitalize(allgroups[i].getName().trim());
        }
        Arrays.sort(sgroups);
        for (int i = 0; i < sgroups.length; i++) {
            logMessage("    " + sgroups[i]);
        }
    }

    ///////////////////////////////////
    public static String getSenderLocationString(CommandSender sender) {
        // Works only for a player sender; any other sender fails the cast with a
        // ClassCastException.
        Player player = (Player) sender;
        Location loc = player.getLocation();
        return locationToString(loc);
    }

    ///////////////////////////////////
    public static void sendMessage(Player player, String message) {
        // Null or offline players are skipped; & colour codes are translated before sending.
        if ((player == null) || (!player.isOnline())) {
            return;
        }
        player.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
    }

    ///////////////////////////////////
    public static void logMessage(String message) {
        // The ANSI code for white is appended to reset the colour set by prefixes such as those in
        // the rollback tasks.
        System.out.println(message + "\u001B[37m");
    }

    ///////////////////
    public static void broadcast(String message) {
        // Any exception from broadcasting is ignored.
        try {
            VA_superuser.plugin.getServer().broadcastMessage(ChatColor.translateAlternateColorCodes('&', message));
        } catch (Exception e) {
        }
    }

    ///////////////////////////////////
    public static void teleportIfOnline(Player player, Location location) {
        // Looks the name up again so that a player who has gone offline is not teleported.
        Player test = findPlayer(player.getName());
        if (test == null) {
            return;
        }
        teleportWithChunkLoad(player, location);
    }

    ///////////////////////////////////
    public static void teleportPlayer(String splayer, String slocation) {
        // The text "null" as a name means no player, so nothing happens.
        if ("null".equals(splayer)) {
            return;
        }
        Player player = findPlayer(splayer);
        if (player == null) {
            return;
        }
        Location location = parseLocation(slocation);
        teleportWithChunkLoad(player, location);
    }

    ///////////////////////////////////
    public static void teleportPlayer(String splayer, Location location) {
        if ("null".equals(splayer)) {
            return;
        }
        Player player = findPlayer(splayer);
        if (player == null) {
            return;
        }
        teleportWithChunkLoad(player, location);
    }

    ///////////////////////////////////
    private static void teleportWithChunkLoad(Player p, Location l) {

        // Steps run on the main thread by tick delay: the destination chunk is loaded at tick 1,
        // the player is teleported at tick 4 and again at tick 8. The delays keep the chunk load
        // ahead of both teleports.
        final Player player = p;
        final Location location = l;

        // Called before any of the scheduled steps run.
        Pcache.openTpWindow(player);

        Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(VA_superuser.plugin, new Runnable() {
            public void run() {
                // make sure chunk is loaded for destination
                World world = location.getWorld();
                // getChunkAt uses the location's world, so a location with a null world fails
                // here.
                Chunk chunk = world.getChunkAt(location);
                if (!world.isChunkLoaded(chunk)) {
                    world.loadChunk(chunk);
                }
            }
        }, 1L);

        Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(VA_superuser.plugin, new Runnable() {
            public void run() {
                // Runs 3 ticks after the chunk-load step.
                player.teleport(location);
            }
        }, 4L);

        Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(VA_superuser.plugin, new Runnable() {
            public void run() {
                // teleport a second time
                player.teleport(location);
            }
        }, 8L);
    }

    ///////////////////////////////////
    public static void setOp(Player player, boolean mode) {
        // Lower-cases and trims the name before handing it to the String overload.
        String splayer = player.getName();
        if (splayer != null) {
            splayer = splayer.toLowerCase().trim();
            setOp(splayer, mode);
        }
    }

    ///////////////////////////////////
    public static void setOp(String splayer, boolean mode) {
        final boolean fmode = mode;
        // Returns at once for an offline player or when op status already matches mode; otherwise
        // the change is made one tick later on the main thread.
        final Player player = findPlayer(splayer);
        if (player == null) {
            return;
        }

        // do nothing if no change in mode
        if (fmode && player.isOp()) {
            return;
        }
        if (!fmode && !player.isOp()) {
            return;
        }

        Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(VA_superuser.plugin, new Runnable() {
            public void run() {
                // Checked again because the player may leave before the task runs.
                if (player.isOnline()) {
                    player.setOp(fmode);
                }
            }
        }, 1L);
    }

    ///////////////////////////////////
    public static void setGameMode(Player player, String mode) {
        // Lower-cases and trims the name, then delegates to the String overload.
        String splayer = player.getName();
        if (splayer != null) {
            splayer = splayer.toLowerCase().trim();
            setGameMode(splayer, mode);
        }
    }

    ///////////////////////////////////
    public static void setGameMode(Player player, int mode) {
        // Lower-cases and trims the name, then delegates to the int overload.
        String splayer = player.getName();
        if (splayer != null) {
            splayer = splayer.toLowerCase().trim();
            setGameMode(splayer, mode);
        }
    }

    ///////////////////////////////////
    public static void setGameMode(String splayer, String mode) {
        // For the no-change check, creative maps to 1, adventure to 2 and any other text to 0. So
        // "spectator" returns early for a survival player, and for a creative player it queues a
        // task that sets nothing.
        final String fsplayer = splayer;
        final String fmode = mode;
        if ("null".equals(splayer)) {
            return;
        }
        final Player player = findPlayer(splayer);
        if (player == null) {
            return;
        }
        if (player.isOnline()) {

            // do nothing if there is no change in game mode
            int cur_mode = player.getGameMode().getValue();
            int req_mode = 0;
            if ("creative".equalsIgnoreCase(mode)) {
                req_mode = 1;
            } else if ("adventure".equalsIgnoreCase(mode)) {
                req_mode = 2;
            }
            if (cur_mode == req_mode) {
                return;
            }

            Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(VA_superuser.plugin, new Runnable() {
                public void run() {
                    // Pcache is looked up by the name as passed, which the Player overloads have
                    // already lower-cased.
                    int index = Pcache.findIndex(fsplayer);
                    if (index >= 0) {
                        // The online flag is read on the main thread when the task runs,
                        // not when it is scheduled.
                        if (Pcache.online[index]) {
                            if ("creative".equalsIgnoreCase(fmode)) {
                                player.setGameMode(GameMode.CREATIVE);
                            } else if ("survival".equalsIgnoreCase(fmode)) {
                                player.setGameMode(GameMode.SURVIVAL);
                            } else if ("adventure".equalsIgnoreCase(fmode)) {
                                player.setGameMode(GameMode.ADVENTURE);
                            }
                        }
                    }
                }
            }, 1L);
        }
    }

    ///////////////////////////////////
    public static void setGameMode(String splayer, int mode) {
        // 0 means survival, 1 creative and 2 adventure; any other value queues a task that changes
        // nothing.
        final String fsplayer = splayer;
        final int fmode = mode;
        if ("null".equals(splayer)) {
            return;
        }
        final Player player = findPlayer(splayer);
        if (player == null) {
            return;
        }
        if (player.isOnline()) {

            // do nothing if there is no change in game mode
            int cur_mode = player.getGameMode().getValue();
            if (cur_mode == mode) {
                return;
            }

            Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(VA_superuser.plugin, new Runnable() {
                public void run() {
                    int index = Pcache.findIndex(fsplayer);
                    if (index >= 0) {
                        if (Pcache.online[index]) {
                            if (fmode == 1) {
                                player.setGameMode(GameMode.CREATIVE);
                            } else if (fmode == 0) {
                                player.setGameMode(GameMode.SURVIVAL);
                            } else if (fmode == 2) {
                                player.setGameMode(GameMode.ADVENTURE);
                            }
                        }
                    }
                }
            }, 1L);
        }
    }


    ///////////////////////////////////
    public static void stopFlying(String splayer) {
        // Flight is turned off one tick later on the main thread, and only if the player was
        // online when this was called.
        final Player player = findPlayer(splayer);
        if (player == null) {
            return;
        }
        if (player.isOnline()) {
            Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(VA_superuser.plugin, new Runnable() {
                public void run() {
                    player.setFlying(false);
                }
            }, 1L);
        }
    }

    ///////////////////////////////////
    public static void showToAll(String splayer) {
        // Removes any invisibility effect and shows the player to everyone online; a delay of 0
        // still defers the work to the main thread's next tick.
        final Player player = findPlayer(splayer);
        if (player == null) {
            return;
        }
        if (player.isOnline()) {
            Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(VA_superuser.plugin, new Runnable() {
                public void run() {
                    if (player.hasPotionEffect(PotionEffectType.INVISIBILITY)) {
                        player.removePotionEffect(PotionEffectType.INVISIBILITY);
                    }
                    for (Player others : VA_superuser.plugin.getServer().getOnlinePlayers()) {
                        others.showPlayer(player);
                    }
                }
            }, 0L);
        }
    }

    ///////////////////////////////////
    public static void hideFromAll(String splayer) {
        // Hides this player from every player online when the task runs.
        final Player player = findPlayer(splayer);
        if (player == null) {
            return;
        }
        if (player.isOnline()) {
            Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(VA_superuser.plugin, new Runnable() {
                public void run() {
                    for (Player others : VA_superuser.plugin.getServer().getOnlinePlayers()) {
                        others.hidePlayer(player);
                    }
                }
            }, 0L);
        }
    }

    ///////////////////
    public static void hideFlaggedPlayers(String splayer) {
        // Hides each online player flagged as stealth from this player, not this player from
        // others.
        final Player player = findPlayer(splayer);
        if (player == null) {
            return;
        }
        if (player.isOnline()) {
            // Runs on the main thread, as hidePlayer and Pcache must.
            Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(VA_superuser.plugin, new Runnable() {
                public void run() {
                    for (Player others : VA_superuser.plugin.getServer().getOnlinePlayers()) {
                        // Pcache stealth lookups use lower-cased, trimmed names.
                        String sother = others.getName().toLowerCase().trim();
                        if (Pcache.isStealth(sother)) {
                            player.hidePlayer(others);
                        }
                    }
                }
            }, 0L);
        }
    }


    ///////////////////
    public static String capitalize(String input) {
        // Upper-cases the first character and lower-cases and trims the rest, so "aDMIN " gives
        // "Admin".
        input = input.substring(0, 1).toUpperCase() +
                input.substring(1).toLowerCase().trim();
        return input;
    }

    ///////////////////
    // lower-cased, then cut or padded with spaces to len characters
    public static String padTo(String input, int len) {
        // For example " Mod " with len 3 gives "mod", and "Ab" with len 3 gives "ab ".
        input = input.trim().toLowerCase();
        if (input.length() >= len) {
            return input.substring(0, len);
        }
        while (input.length() < len) {
            input += " ";
        }
        return input;
    }
}
