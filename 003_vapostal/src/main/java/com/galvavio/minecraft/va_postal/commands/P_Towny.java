package com.galvavio.minecraft.va_postal.commands;

import org.bukkit.Location;

/**
 * Towny's towns and mayors for the post offices. Not taken from Towny yet: no place is in a town.
 */
public class P_Towny {

	public static void A0001(String stown, Location location) {
	}

	/** The mayor of the Towny town at the location: "not_towny" outside any town. */
	public static String A0005(Location location) {
		return "not_towny";
	}
}
