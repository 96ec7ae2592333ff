package com.galvavio.minecraft.va_gps.common;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Console and chat output, time, number formats and compass headings for the GPS commands.
 */
public class Util {

	// Compass points in 45 degree sectors, clockwise from north.
	private static final String[] points = {" N ", "NE", " E ", "SE", " S ", "SW", " W ", "NW"};


	// Console message; callers pass their own ANSI colour, and white is restored after it.
	public static void cinform(String msg) {
		System.out.println(msg + "\u001B[37m");
	}


	// Chat message to an online player, with '&' colour codes.
	public static void pinform(Player player, String msg) {
		if (player == null || !player.isOnline()) return;
		player.sendMessage(ChatColor.translateAlternateColorCodes('&', msg));
	}


	// Seconds since the epoch; always above 0, which marks "nothing pending".
	public static int sys_time() {
		return (int) (System.currentTimeMillis() / 1000);
	}


	// Throws on text that is no number, so callers can fall back to their own default.
	public static int str2int(String svalue) {
		return Integer.parseInt(svalue.trim());
	}


	// For example 42 with 5 places gives "00042"; a value too long for places gives all nines.
	public static String int2fstr_leading_zeros(int ivalue, int places) {
		String inner = Integer.toString(ivalue);
		if (inner.length() > places) return "9".repeat(places);
		while (inner.length() < places) inner = "0" + inner;
		return inner;
	}


	// Points the compass far north, so it agrees with the headings below.
	public static void calibrate_compass(Player player) {
		player.setCompassTarget(player.getWorld().getBlockAt(0, 0, -12550820).getLocation());
	}


	// Compass point from the player to the target, ignoring height. North is -Z, east is +X.
	public static String get_fmt_heading_to_target(Player player, Location target) {
		Location from = player.getLocation();
		double angle = Math.toDegrees(Math.atan2(target.getX() - from.getX(), from.getZ() - target.getZ()));
		if (angle < 0) angle += 360.0;
		return points[(int) Math.round(angle / 45.0) % 8];
	}

}
