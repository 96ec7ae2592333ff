/*
 * Sends the configured NPC reply lines to a player, with %player% replaced by the capitalized
 * player name. Main NPC clicks, other NPC clicks and collisions each use their own config text,
 * and formatDisplayName turns underscore-separated names into words separated by spaces.
 */
package com.galvavio.minecraft.va_postal.listeners;

import com.galvavio.minecraft.va_postal.VA_postal;
import com.galvavio.minecraft.va_postal.common.Util;
import com.galvavio.minecraft.va_postal.config.GetConfig;

import org.bukkit.entity.Player;

public class CitizensRespond {

	VA_postal plugin;
	public CitizensRespond(VA_postal instance) {
		plugin = instance;
	}
	
	public static void respondMain(Player player) {
		final String splayer = capitalizeName(player.getName());
		String srespond = GetConfig.getRespondNpc();
		srespond = srespond.replace("%player%", splayer);
		Util.sendMessage(player, srespond);
	}
	public static void respondOther(Player player) {
		final String splayer = capitalizeName(player.getName());
		String srespond = GetConfig.getRespondOther();
		srespond = srespond.replace("%player%", splayer);
		Util.sendMessage(player, srespond);
	}
	
	public static void respondCollision(Player player) {
		final String splayer = capitalizeName(player.getName());
		String srespond = GetConfig.getRespondCollision();
		srespond = srespond.replace("%player%", splayer);
		Util.sendMessage(player, srespond);
	}	
	
	/**
	 * Unlike CitizensListener.capitalizeName, empty input gives the text "null" rather than "",
	 * and null input is not caught.
	 */
	public static String capitalizeName(String string) {
		String result = "null";
	    if(string.length() > 0) {
		    string = string.substring(0, 1).toUpperCase() + string.substring(1).toLowerCase().trim();
		    result = string;
	    }
	    return result;
	}	
	
	/**
	 * Keeps at most four underscore-separated parts and joins them with spaces; the first goes
	 * through capitalizeName, the rest through Util.capitalizeWord.
	 */
	public static String formatDisplayName(String string) {
		String[] parts = string.split("_");
	    String name = capitalizeName(parts[0]);
	    if(parts.length > 1) name = name + " "  + Util.capitalizeWord(parts[1]);
	    if(parts.length > 2) name = name + " "  + Util.capitalizeWord(parts[2]);
	    if(parts.length > 3) name = name + " "  + Util.capitalizeWord(parts[3]);
	    return name;
	}
	
}
