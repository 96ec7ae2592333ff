package com.galvavio.minecraft.va_gpsTowny.common;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * Shared helpers: console and player messages, the clock, number formats, the compass and worlds.
 */
public class Util {

	// Prints to the console, then sets the colour back to white.
	public static void printToConsole(String msg) {
		System.out.println(msg + AnsiColor.WHITE);
	}

	// Seconds since the epoch; Confirm measures its 60 window in these units.
	public static int currentTimeSeconds() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	// Sends a message with '&' colour codes to the player.
	public static void sendMessage(Player player, String msg) {
		player.sendMessage(ChatColor.translateAlternateColorCodes('&', msg));
	}

	// Points the compass north (far out on -Z), so that it agrees with the headings of the list.
	public static void calibrateCompass(Player player) {
		player.setCompassTarget(new Location(player.getWorld(), 0, 0, -12550820));
	}

	// Leading zeros up to places digits, so that rows sort as text by number; too long gives all nines.
	public static String formatNumber(int value, int places) {
		String svalue = formatNumber(value);
		if (svalue.length() > places) return "9".repeat(places);
		while (svalue.length() < places) svalue = "0" + svalue;
		return svalue;
	}

	// Throws on null or bad input; GetConfig falls back on its own value then.
	public static int parseInt(String svalue) {
		return Integer.parseInt(svalue.trim());
	}

	// Plain digits, without grouping, so that the value never adds a comma field to a row.
	public static String formatNumber(int value) {
		return Integer.toString(value);
	}

	// Compass point from the player to the target: " N ", "NE", " E " ... (north is -Z, east is +X).
	public static String getHeading(Player player, Location target) {
		Location from = player.getLocation();
		double degrees = Math.toDegrees(Math.atan2(target.getX() - from.getX(), from.getZ() - target.getZ()));
		String[] points = { " N ", "NE", " E ", "SE", " S ", "SW", " W ", "NW" };
		return points[(int) Math.round((degrees + 360) / 45) % 8];
	}

	public static World getWorld(String name) {
		return Bukkit.getWorld(name);
	}
}
