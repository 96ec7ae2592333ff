package com.galvavio.minecraft.va_ptrack.common;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/**
 * Static helpers for time, messages, number parsing and player lookup.
 */
public class Util {

    // Current time in seconds since the epoch.
    public static int currentSeconds() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    // Send a message with '&' colour codes. A null or offline player gets nothing.
    public static void sendMessage(Player player, String message) {
        if (player != null && player.isOnline()) {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
        }
    }

    // Parse an integer. Throws on null or bad text, so the caller's fallback applies.
    public static int parseInt(String svalue) {
        return Integer.parseInt(svalue.trim());
    }

    // Online player by exact name, any case. Null if none.
    public static Player getPlayer(String splayer) {
        return Bukkit.getPlayerExact(splayer);
    }

    /**
     * Match a lowercased partial name to an online player: an exact match first, then the first
     * name that contains it. Returns the lowercased name, or the text "null" when none matches.
     */
    public static String matchPlayerName(String spartial) {
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.getName().equalsIgnoreCase(spartial)) {
                return player.getName().toLowerCase();
            }
        }
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.getName().toLowerCase().contains(spartial)) {
                return player.getName().toLowerCase();
            }
        }
        return "null";
    }

    // Console message; the white code resets the colour for later output.
    public static void consoleMessage(String message) {
        System.out.println(message + "\u001B[37m");
    }
}
