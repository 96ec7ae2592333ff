package com.galvavio.minecraft.va_postal.commands;

import com.palmergames.bukkit.towny.object.Coord;
import com.palmergames.bukkit.towny.object.Resident;
import com.palmergames.bukkit.towny.object.Town;
import com.palmergames.bukkit.towny.object.TownBlock;
import com.palmergames.bukkit.towny.object.TownyUniverse;
import com.galvavio.minecraft.va_postal.VA_postal;
import com.galvavio.minecraft.va_postal.common.Util;

import java.util.Enumeration;
import java.util.Hashtable;

import org.bukkit.Location;

/**
 * Towny's towns and mayors for the post offices. A town holds a location when the location's
 * cell, in the same world, is one of the town's blocks; only the home block is looked at.
 */
public class P_Towny {

	// **********************************************************************************************************************************
	public static void logOfficeTown(String stown, Location loc) {
		// Debug line only: which Towny town holds the post office, if any.
		Town town = findTown(loc);
		if (town == null) {
			Util.debugMessage("\u001b[34mTowny: post office " + VA_postal.formatName(stown) + " is in no town");
		} else {
			Util.debugMessage("\u001b[34mTowny: post office " + VA_postal.formatName(stown) + " is in town " + town.getName());
		}
	}

	// **********************************************************************************************************************************
	public static String mayorAt(Location loc) {
		// The mayor's name of the town that holds loc. "not_towny" when no town holds it (or Towny
		// is missing), "not_mayor" when that town has no mayor. Never null, VA_postal compares it.
		Town town = findTown(loc);
		if (town == null) return "not_towny";

		if (!town.hasMayor()) return "not_mayor";
		Resident mayor = town.getMayor();
		if (mayor.getName() == null) return "not_mayor";

		return mayor.getName();
	}

	// **********************************************************************************************************************************
	private static Town findTown(Location loc) {
		// The first town whose home block is the cell of loc; null when none, or loc has no world.
		if (loc == null || loc.getWorld() == null) return null;
		if (VA_postal.towny == null) return null;

		int csize = Coord.getCellSize();
		// Block coordinates first, then the cell: with size 16, x -0.5 is block -1, cell -1.
		int cx = Math.floorDiv((int) Math.floor(loc.getX()), csize);
		int cz = Math.floorDiv((int) Math.floor(loc.getZ()), csize);
		String sworld = loc.getWorld().getName();

		TownyUniverse tverse = VA_postal.towny.getTownyUniverse();

		Hashtable<String, Town> table = tverse.getTownsMap();
		Enumeration<Town> towns = table.elements();

		while (towns.hasMoreElements()) {
			Town town = towns.nextElement();

			if (town.getWorld() == null || !sworld.equals(town.getWorld().getName())) continue;

			// Towny error handling to prevent no homeblock exceptions
			TownBlock blk = null;
			try {
				blk = town.getHomeBlock();
			} catch (Exception ex) {
				continue;
			}
			if (blk == null) continue;

			if (blk.getX() == cx && blk.getZ() == cz) return town;
		}

		return null;
	}
}
