/*
 * Handles /ptrack in two steps and drives the periodic tracking updates. A name argument is
 * matched to an online player and stored in the sender's Pcache slot as the pending command
 * "/ptrack <name> <validated>" with a timestamp. The two-argument "<validated>" form starts
 * tracking: it saves the old compass target, points the compass at the target, sets an expiry,
 * builds the sidebar, and starts the plugin's timer. On each tick scheduleTrackingUpdate walks
 * every cache slot on the main thread, refreshes the compass and distance display, and ends
 * tracking on expiry, quit or world change, stopping the timer when nothing is left to track.
 * State is shared through Pcache's parallel arrays indexed by the tracker's slot, and through the
 * static currentPlayer that onCommand sets before handleArgs reads it.
 */
package com.galvavio.minecraft.va_ptrack.commands;

import com.galvavio.minecraft.va_ptrack.VA_ptrack;
import com.galvavio.minecraft.va_ptrack.cache.Pcache;
import com.galvavio.minecraft.va_ptrack.common.Util;
import com.galvavio.minecraft.va_ptrack.config.GetConfig;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.DisplaySlot;

public class Cmdexecutor implements CommandExecutor {

    // Tracking variables
    private static Player currentPlayer;
    private static VA_ptrack plugin;
    /**
     * Holds the last handleArgs result. For a command not named ptrack, the value from the
     * previous call is returned.
     */
    private boolean result = false;

    /**
     * Finds or claims the player's slot through getOrAddIndex, which returns -1 when every slot
     * holds a validated name; in that case only the console is told. A new pending command
     * replaces any earlier one for the same player.
     */
    private static void registerCommand(Player player, String command, String message) {
        int index;
        if ((index = Pcache.getOrAddIndex(player.getName().toLowerCase().trim())) >= 0) {
            Pcache.pendingCommands[index] = command;
            Pcache.pendingTimes[index] = Util.currentSeconds();
            Util.sendMessage(player, message);
            Util.sendMessage(player, "&ePress '/' to confirm.");
        } else {
            Util.consoleMessage("[ptrack] Problem finding player index <register_cmd>");
        }
    }

    // Handle the /ptrack command arguments
    private static boolean handleArgs(String[] args) {
        // Lowercased and trimmed, so it compares equal to the cache names and to the lowercased
        // target name.
        String name = currentPlayer.getName().toLowerCase().trim();
        if (VA_ptrack.hasAccess(currentPlayer)) {
            // Handle number of arguments
            if (args.length == 0) {
                Util.sendMessage(currentPlayer, "Usage: /ptrack <player>");
                return true;
            } else if (args.length == 1) {
                // Stop
                if (args[0].trim().equalsIgnoreCase("stop")) {
                    int index;
                    // Stop only acts when the sender has a slot with an active trackee. Zeroing
                    // trackExpiry makes the update loop skip the slot from then on.
                    if ((index = Pcache.indexOf(name)) >= 0 && Pcache.trackees[index] != null) {
                        Util.sendMessage(currentPlayer, "&3Ptrack stopped tracking: &f" + formatName(Pcache.trackees[index].getName()));
                        Pcache.trackees[index] = null;
                        Pcache.trackExpiry[index] = 0;
                        Pcache.lastMessageTime[index] = 0;
                        // Restores the compass target saved when tracking began.
                        currentPlayer.setCompassTarget(Pcache.previousTargets[index]);
                        clearScoreboard(index);
                    } else {
                        Util.consoleMessage("[ptrack] Problem finding player index <stop>");
                    }
                    return true;
                }
            } else if (args.length == 2) {
                //Track
                if (args[1].trim().equals("<validated>")) {
                    String player_name = args[0].toLowerCase().trim();
                    // Self-tracking is refused by comparing the two lowercased names.
                    if (!name.equals(player_name)) {
                        Player target = Util.getPlayer(player_name);
                        if (target != null && target.isOnline()) {
                            // World references are compared with ==, and tracking across worlds is
                            // refused.
                            if (currentPlayer.getWorld() == target.getWorld()) {
                                int index;
                                // indexOf does not create a slot, so the sender needs one already,
                                // as registerCommand makes for the pending command.
                                if ((index = Pcache.indexOf(name)) >= 0) {
                                    // The target held before tracking is saved so stop or expiry
                                    // can restore it; a new trackee in place of one keeps it.
                                    if (Pcache.trackees[index] == null) Pcache.previousTargets[index] = currentPlayer.getCompassTarget();
                                    currentPlayer.setCompassTarget(target.getLocation());
                                    Pcache.trackees[index] = target;
                                    int  minutes = GetConfig.getMinutes();
                                    // Expiry is an absolute time in seconds, for example 5 minutes
                                    // at second 1000 gives 1300.
                                    Pcache.trackExpiry[index] = Util.currentSeconds() + (minutes * 60);
                                    createScoreboard(currentPlayer, ChatColor.GOLD + formatName(player_name), index);
                                    // Has no effect if the timer is already running.
                                    VA_ptrack.startTrackTask();
                                    Util.sendMessage(currentPlayer, "&3Ptrack now tracking: &f" + formatName(player_name));
                                } else {
                                    Util.consoleMessage("[ptrack] Problem finding player index <validated>");
                                }
                            } else {
                                Util.sendMessage(currentPlayer, "&f" + capitalize(args[0]) + "&7&o is in world " + target.getWorld().getName());
                            }
                        } else {
                            Util.sendMessage(currentPlayer, "&f" + capitalize(args[0]) + "&7&o not online anymore.");
                        }
                    } else {
                        Util.sendMessage(currentPlayer, "&f You are not allowed to track yourself.");
                    }
                    return true;
                }
            }
            // Check if name matches.
            String name_match;
            // A failed match comes back as the literal string "null", not a null reference.
            if (!(name_match = Util.matchPlayerName(args[0].toLowerCase().trim())).equals("null")) {
                // The stored text has the same shape as the confirmed form that the two-argument
                // branch accepts.
                String _cmd = "/ptrack " + name_match + " <validated>";
                String _msg = "Ready to lock on to: " + formatName(name_match);
                registerCommand(currentPlayer, _cmd, _msg);
            } else {
                Util.sendMessage(currentPlayer, "No Player names matchng: " + args[0]);
            }
        }
        else { // Not Authorised
            Util.sendMessage(currentPlayer, "Unauthorized use of /ptrack command");
        }

        return true;
    }

    // Scheduler for all players that may need tracking
    public static void scheduleTrackingUpdate() {

        // A delay of 0 runs the body on the main thread at the next tick, so the async timer never
        // touches players directly.
        Bukkit.getServer().getScheduler().runTaskLater(VA_ptrack.plugin, new Runnable(){

            @Override
            public void run() {
                boolean found_trackee = false;
                // Scans every slot, and a trackExpiry above 0 marks an active one.
                for(int i=0; i<Pcache.trackExpiry.length; i++) {
                    if (Pcache.trackExpiry[i] >0) {
                        boolean set = false;
                        boolean new_world = false;
                        boolean offline = false;
                        boolean expired = false;
                        // Only slots that have not expired keep the timer alive. A slot that
                        // expires this tick does not count.
                        if (Pcache.trackExpiry[i] > Util.currentSeconds()) {
                            found_trackee = true;
                            // An active slot that is no longer validated sets none of the flags,
                            // so it falls to the cleanup below with an empty message that is never
                            // sent.
                            if (Pcache.validated[i]) {
                                if (Pcache.trackees[i] != null && Pcache.trackees[i].isOnline()) {
                                    Player player;
                                    // The tracker is looked up again by cached name. This branch
                                    // fails both when the tracker cannot be found and when the two
                                    // are in different worlds.
                                    if ((player = Util.getPlayer(Pcache.playerNames[i])) != null
                                            && player.getWorld() == Pcache.trackees[i].getWorld()) {
                                        player.setCompassTarget(Pcache.trackees[i].getLocation());
                                        set = true;
                                        // Distance is truncated to whole blocks. Elevation is
                                        // positive when the trackee is higher, for example tracker
                                        // y 64 and trackee y 70.5 give 6.
                                        int dist = (int)player.getLocation().distance(Pcache.trackees[i].getLocation());
                                        int elev = (int)(Pcache.trackees[i].getLocation().getY() - player.getLocation().getY());
                                        if (dist != Pcache.lastDistance[i]) {
                                            if (VA_ptrack.useScoreboard) {
                                                Pcache.distScore[i].setScore(dist);
                                                Pcache.elevScore[i].setScore(elev);
                                            } else {
                                                // Limits chat to one message per 3 seconds: last
                                                // sent at 100, nothing at 102, sends at 103.
                                                // lastDistance only changes when a message goes out,
                                                // so a changed distance is checked again on the next
                                                // tick.
                                                if (Util.currentSeconds() - Pcache.lastMessageTime[i] >= 3) {
                                                    Util.sendMessage(player,"&3[Tracking] " + Pcache.trackees[i].getName() + " &6Distance: " + dist + " &aElevation: " + elev);
                                                    Pcache.lastMessageTime[i] = Util.currentSeconds();
                                                    Pcache.lastDistance[i] = dist;
                                                }
                                            }
                                        }
                                    } else {
                                        new_world = true;
                                    }
                                } else {
                                    offline = true;
                                }
                            }
                        } else {
                            expired = true;
                        }
                        String message = "";
                        String name = Pcache.trackees[i].getName();
                        // At most one of the three flags can be true, because expiry excludes the
                        // other two, and quit excludes world change.
                        if (expired) message = "&7&oPtrack has stopped tracking: &f" + Cmdexecutor.formatName(name);
                        if (offline) message = "&f" + Cmdexecutor.formatName(name) + "&7&o has quit the game.";
                        if (new_world) message = "&f" + Cmdexecutor.formatName(name) + "&7&o is in world &f" + Pcache.trackees[i].getWorld().getName();
                        // Any slot not refreshed this tick stops tracking. Zeroing the expiry
                        // removes it from later scans, and the compass gets back the target saved
                        // at start.
                        if (!set) {
                            if (Pcache.validated[i]) {
                                Util.sendMessage(Util.getPlayer(Pcache.playerNames[i]), message);
                            }
                            Pcache.trackExpiry[i] = 0;
                            Pcache.lastMessageTime[i] = 0;
                            Pcache.trackees[i] = null;
                            Player player;
                            // The compass and scoreboard are only reset when the tracker is still
                            // online.
                            if ((player = Util.getPlayer(Pcache.playerNames[i])) != null) {
                                player.setCompassTarget(Pcache.previousTargets[i]);
                                Cmdexecutor.clearScoreboard(i);
                            }
                        }
                    }
                }
                if (found_trackee == false) {
                    VA_ptrack.stopTrackTask();
                }
            }

        }, 0);

    }

    /**
     * Replaces any existing board for the slot. Both score lines come from the one sidebar
     * objective, titled with the target's name, and the board is then shown to the tracker.
     */
    private static void createScoreboard(Player player, String target_player, int index) {
        if (VA_ptrack.useScoreboard) {
            if (Pcache.boards[index] != null) {
                clearScoreboard(index);
            }
            Pcache.boards[index] = VA_ptrack.scoreboardManager.getNewScoreboard();
            Pcache.objectives[index] = Pcache.boards[index].registerNewObjective("Dist:", "dummy");
            Pcache.objectives[index] = Pcache.boards[index].registerNewObjective("Elev:", "dummy");
            Pcache.objectives[index].setDisplaySlot(DisplaySlot.SIDEBAR);
            Pcache.objectives[index].setDisplayName(target_player);
            Pcache.distScore[index] = Pcache.objectives[index].getScore(Bukkit.getOfflinePlayer(ChatColor.GREEN + "Dist:"));
            Pcache.elevScore[index] = Pcache.objectives[index].getScore(Bukkit.getOfflinePlayer(ChatColor.DARK_AQUA + "Elev:"));
            player.setScoreboard(Pcache.boards[index]);
        }
    }

    /**
     * With scoreboards on, this expects the slot to hold a board and objective made by
     * createScoreboard. It unregisters the objective before clearing the sidebar slot.
     */
    public static void clearScoreboard(int index) {
        if (VA_ptrack.useScoreboard) {
            Pcache.distScore[index] = null;
            Pcache.elevScore[index] = null;
            Pcache.objectives[index].unregister();
            Pcache.objectives[index] = null;
            Pcache.boards[index].clearSlot(DisplaySlot.SIDEBAR);
            Pcache.boards[index] = null;
        }
    }

    // private method to capitalize the first character of String.
    private static String capitalize(String s) {
        try {
            if (s.length() <= 0) {
                return "";
            } else {
                return s.substring(0, 1).toUpperCase()
                        + s.substring(1).toLowerCase().trim();
            }
        } catch(Exception e) {
        }
        return "";
    }

    // public method to capitalize first character of name segments.
    public static String formatName(String s) {
        try {
            String[] splitted = s.split("_");
            String name = capitalize(splitted[0]);
            if (splitted.length > 1) {
                name += "_" + capitalize(splitted[1]);
            }
            if (splitted.length > 2) {
                name += "_" + capitalize(splitted[2]);
            }
            if (splitted.length > 3) {
                name += "_" + capitalize(splitted[3]);
            }
            return name;
        } catch(Exception e) {
        }
        return "";
    }

    // private method to pad player names with blanks or truncate if needed.
    private static String pad(String string, int length, String filler) {
        String s = "";
        try {
            string = string.trim();
            if (string.length() >= length) {
                return string.substring(0, length);
            } else {
                s = string;
            }
            while (s.length()< length) {
                s += filler;
            }
            return s;
        } catch(Exception e) {
            for (int i=0;i<length;i++) {
                s += filler;
            }
        }
        return s;
    }

    // Create the /ptrack commandexecutor onCommand method
    @Override
    public boolean onCommand(CommandSender sender, Command command, String commandLabel, String[] args) {
        // Only a player can track; the console or a command block is told so. The sender is kept
        // in a static field read by handleArgs.
        if (!(sender instanceof Player)) {
            sender.sendMessage("Only a player can use /ptrack");
            return true;
        }
        currentPlayer = (Player) sender;

        // handleArgs returns true on every path, so a /ptrack call always reports success to
        // Bukkit.
        if(command.getName().equalsIgnoreCase("ptrack")) {
           result = Cmdexecutor.handleArgs(args);
        }
        return result;
    } //onCommand
} //class
