package com.galvavio.minecraft.va_postal.common;

import com.galvavio.minecraft.va_postal.VA_postal;
import com.galvavio.minecraft.va_postal.config.GetConfig;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

public class Util {

	/** Epoch seconds. */
	public static int currentSeconds() {
		return (int) (System.currentTimeMillis() / 1000L);
	}

	/** Sends '&'-coloured chat; a null player is the console. */
	public static void sendMessage(Player player, String message) {
		if (player == null) {
			consoleMessage(message);
		} else {
			player.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
		}
	}

	/** "world,x,y,z" as a Location; null when it does not parse or the world is not loaded. */
	public static Location parseLocation(String slocation) {
		try {
			String[] parts = slocation.split(",");
			World world = Bukkit.getWorld(parts[0].trim());
			if (world == null) {
				return null;
			}
			return new Location(world, Double.parseDouble(parts[1].trim()), Double.parseDouble(parts[2].trim()),
					Double.parseDouble(parts[3].trim()));
		} catch (Exception e) {
			return null;
		}
	}

	/** "world,x,y,z" of a Location, in whole blocks. */
	public static String locationToString(Location location) {
		return location.getWorld().getName() + "," + (int) Math.floor(location.getX()) + ","
				+ (int) Math.floor(location.getY()) + "," + (int) Math.floor(location.getZ());
	}

	/** A console line; the text may carry ANSI colours. */
	public static void consoleMessage(String message) {
		VA_postal.plugin.getLogger().info(message + "\u001b[0m");
	}

	/** A notice of the service (start, abort): the console and the operators online. */
	public static void serviceNotice(String message) {
		consoleMessage(message);
		for (Player player : Bukkit.getOnlinePlayers()) {
			if (player.isOp()) {
				player.sendMessage(ChatColor.stripColor(message.replaceAll("\u001b\\[[0-9;]*m", "")));
			}
		}
	}

	/** A debug line, only while config.yml's Settings.Debug is on. */
	public static void debugMessage(String message) {
		if (VA_postal.debugEnabled) {
			consoleMessage(message);
		}
	}

	/** The word with its first letter raised and the rest lowered. */
	public static String capitalizeWord(String word) {
		return VA_postal.capitalize(word);
	}

	/** The join title of config.yml, sent as a chat line; skipped when "null" or blank. */
	public static void sendJoinTitle(Player player) {
		String title = GetConfig.getJoinTitle();
		if (title != null && !title.trim().isEmpty() && !"null".equalsIgnoreCase(title.trim())) {
			sendMessage(player, title.replace("%player%", player.getName()));
		}
	}
}
