/*
 * Locates Towny towns relative to a player. findTown asks getNearbyTowns for a sorted list of
 * comma-joined entries covering towns in the player's world, matches the requested name exactly
 * and then by substring within the configured limit, and confirms the hit through
 * findTownLocation. Each town's position is the centre block of its homeblock cell at height zero.
 * The static methods use the Towny handle and hook flag held on VA_gpsTowny; run only logs a
 * resident count.
 */
package com.galvavio.minecraft.va_gpsTowny.config;

import com.palmergames.bukkit.towny.Towny;
import com.palmergames.bukkit.towny.object.Coord;
import com.palmergames.bukkit.towny.object.Resident;
import com.palmergames.bukkit.towny.object.Town;
import com.palmergames.bukkit.towny.object.TownBlock;
import com.palmergames.bukkit.towny.object.TownyUniverse;
import com.galvavio.minecraft.va_gpsTowny.VA_gpsTowny;
import com.galvavio.minecraft.va_gpsTowny.common.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

public class P_Towny implements Runnable {
	
	VA_gpsTowny plugin;
	Towny towny;
	
	public P_Towny(VA_gpsTowny plugin) {
		this.plugin = plugin;
		
		this.towny = plugin.getTowny();
	}
	
	/**
	 * Only reports: counts every resident in the Towny data source and logs the total between
	 * banner lines; nothing is stored.
	 */
	public void run() {
  	  int hits = 0;
  	  
  	  plugin.getLogger().info("================================================");
  	  for (Resident resident : TownyUniverse.getDataSource().getResidents()) { hits = hits+1; 
  	  }		  
  	  plugin.getLogger().info("gpsTowny registered " + hits + " Towny residents");
  	  plugin.getLogger().info("================================================");	
	}
	
	// **********************************************************************************************************************************
	public static Location findTownLocation(String towny_town) {
		 // Scans all towns for a case-insensitive name match and returns the centre of its
		 // homeblock cell at y 0 in that town's world, or null when no town matches or the
		 // homeblock lookup throws.
		 TownyUniverse tverse = VA_gpsTowny.towny.getTownyUniverse();
			
		 Hashtable<String, Town> table = tverse.getTownsMap();
		 Enumeration<Town> towns = table.elements();
			
		 while (towns.hasMoreElements()) {
			 Town town = towns.nextElement();
			  
			 if (town.getName().equalsIgnoreCase(towny_town) ) {
				 World world = Util.getWorld(town.getWorld().getName());

				 // Towny error handling to prevent no homeblock exceptions
				 TownBlock blk = null;
				 try { 
					 blk = town.getHomeBlock(); 
				 } catch (Exception ex) {
					 return null;
				 }

				 // Get town cell coordinates and convert to center block
				 int csize = Coord.getCellSize();
				 // Cell index to centre block: with a cell size of 16 and homeblock X of 3, x =
				 // 16*3 + 8 = 56; csize/2 is integer division.
				 double x = (csize * blk.getX() + (csize/2));
				 double z = (csize * blk.getZ() + (csize/2));
				 return new Location(world, x, 0, z);
			 }
		 }

		 return null;
	}
	
	// **********************************************************************************************************************************
	public static synchronized String[] getNearbyTowns(Player player) {
		// Returns null when Towny is not hooked, the player is null, no town qualifies or sorting
		// fails; otherwise one comma-joined entry per town in the player's world.
		if (!VA_gpsTowny.townyHooked) return null;
		if (player == null) return null;
		Location loc_subject = player.getLocation();
		if (loc_subject == null) return null;
			
		// Zeroing the height here and on each town location makes the distance purely horizontal.
		loc_subject.setY(0);
			
		int csize = Coord.getCellSize();			
			
		// Temporary list variables
		List<String> town_list = new ArrayList<String>();
		List<String> town_type = new ArrayList<String>();
		List<Location> location_list = new ArrayList<Location>();
		List<Integer> tblocks_list = new ArrayList<Integer>();
		List<Integer> resident_list = new ArrayList<Integer>();
			
		TownyUniverse tverse = VA_gpsTowny.towny.getTownyUniverse();
			
		// Get all towns
		Hashtable<String, Town> table = tverse.getTownsMap();
		Enumeration<Town> towns = table.elements();
			
		// First pass fills five parallel lists that share one index per town, so all five must be
		// appended together or the second pass mixes towns up.
		while (towns.hasMoreElements()) {
			Town town = towns.nextElement();
			String stown = town.getName();
				
			int blocks = town.getTotalBlocks();
			int residents = town.getNumResidents();
				
			World world = Util.getWorld( town.getWorld().getName() );
				
			Location itr_loc = null;
			
			// Towny error handling to prevent no homeblock exceptions
			TownBlock blk = null;
			try { 
				blk = town.getHomeBlock(); 
			} catch (Exception ex) { 
				// Towns whose homeblock lookup throws are left out of the result.
				continue; 
			}
			
			// set town type
			String type = blk.getType().name();
			
			// Get town cell coordinates and convert to center block
			double x = (csize * blk.getX() + (csize/2));
			double z = (csize * blk.getZ() + (csize/2));
			itr_loc = new Location(world, x, 0, z);
			
			// Check towns in same world as player
			if (world != player.getWorld()) continue;
				
			// Add town to list variables
			town_list.add(stown);
			town_type.add(type);
			tblocks_list.add(blocks);
			resident_list.add(residents);
			location_list.add(itr_loc);
		}
			
		// The lists grow together, so each of these checks means no town was found in the player's
		// world.
		if (town_list.size() <= 0 || location_list.size() <= 0 || tblocks_list.size() <= 0) return null;
			
		List<String> list = new ArrayList<String>();	
			
		// Iterate through all temporary list variables
		for (int i = 0; i < town_list.size(); i++) {
			String stown = town_list.get(i);
			String stype = town_type.get(i);
			Location itr_loc = location_list.get(i);
			itr_loc.setY(0);
				
			int tblocks = tblocks_list.get(i);
			int trsdnts = resident_list.get(i);
											
			// Check towns in same world as player
			if (itr_loc.getWorld() != player.getWorld()) continue;
			
			// Set distance to group town
			int dist_subject_to_town = (int) loc_subject.distance(itr_loc);
											
			// Format return variables
			String f_dist = Util.formatNumber(dist_subject_to_town, 5);
			// Each entry reads distance, name, heading, town blocks, residents and homeblock type;
			// findTown splits on commas and uses only entries with exactly these six fields.
			String f_heading = Util.getHeading(player, itr_loc);
			String f_tblks = Util.formatNumber(tblocks);
			String f_residents = Util.formatNumber(trsdnts);
				
			// String format: distance, townname, direction, town blocks, town members, town type
			list.add(f_dist + "," + stown + "," + f_heading + "," + f_tblks + "," + f_residents + "," + stype);											
		}
			
		if (list == null || list.size() <= 0) return null;	
				
		// Arrays.sort compares whole strings, so the order comes from the leading distance text as
		// Util.formatNumber renders it with width argument 5.
		String[] result = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			result[i] = list.get(i).trim();
		}
		list = null;
		if (result == null) return null;
			
		// Sort by distance
		try { Arrays.sort(result); } catch(Exception ex) { return null; }	
			
		return result;
	}
	
	// **********************************************************************************************************************************
	public static String findTown(Player player, String stown) {
		// Failure returns the text "null", not a null reference, so callers must compare strings;
		// a found town comes back lowercased.
		if (!VA_gpsTowny.townyHooked) return "null";
		if (player == null || stown == null) return "null";
		stown = stown.toLowerCase();
		
		int max_towns = GetConfig.getMaxTowns();
		String f_stown = null;
		String found_town = null;
				
		// Both searches below walk this list in its sorted order, so the first matching entry in
		// that order wins.
		String[] t_list = getNearbyTowns(player);
		if (t_list == null || t_list.length <= 0) {
			Util.sendMessage(player, "&7Problem getting town list.");
			return "null";
		}
				
		// Search for exact match
		for (int i = 0; i < t_list.length; i++) {
			String[] parts = t_list[i].split(",");
			if (parts != null && parts.length == 6) {
				String itr_town = parts[1];					
				f_stown = itr_town.toLowerCase().trim();
										
				if (f_stown.equalsIgnoreCase(stown)) {
					found_town = f_stown;
					break;					
				}
			}
			// The limit check runs after the entry is tested, so with max_towns 8 entries 0 to 8,
			// nine in all, are searched.
			if (i >= max_towns) break;
		}
				
		// Search for contains
		if (found_town == null) {
			// Substring fallback: searching "ville" picks the first searched town whose lowercased
			// name contains it.
			for (int i = 0; i < t_list.length; i++) {
				String[] parts = t_list[i].split(",");
				if (parts != null && parts.length == 6) {
					String itr_town = parts[1];	
					f_stown = itr_town.toLowerCase().trim();
						
					if (f_stown.contains(stown)) {
						found_town = f_stown;
						break;					
					}
				}
				if (i >= max_towns) break;
			}
		}
				
		// When the match cannot be located or lies in another world, a specific message is sent
		// and control still falls through to the generic no-match message below.
		if (found_town != null) {
			Location location = findTownLocation(found_town);
			if (location != null) {
				// Check if in same world
				if (location.getWorld() == player.getWorld())
					return found_town;
				else
					Util.sendMessage(player, "&7Found town &6" + formatTownName(found_town) + " &7but it is in another world.");
			} else Util.sendMessage(player, "&7Problem locating: &6" + formatTownName(found_town));	
		}
			
		Util.sendMessage(player, "&7No local towns matching: &6" + formatTownName(stown));
		return "null";
	}
	
	// **********************************************************************************************************************************
	  public static synchronized String capitalizeFirst(String string) {
		  
    	  // Upper-cases the first character and lower-cases and trims the rest, so "nEW york "
    	  // becomes "New york"; empty or null input gives an empty string.
    	  try {
    		  if (string.length() <= 0) return "";
    	  	  return string.substring(0, 1).toUpperCase() + string.substring(1).toLowerCase().trim();
    	  } catch (Exception ex) { return "";	}
      }
	
	// **********************************************************************************************************************************
	  public static synchronized String formatTownName(String string) {
		    // Capitalizes each underscore-separated part up to four, so "new_york_city" becomes
		    // "New_York_City"; any fifth part onward is dropped and null input gives an empty
		    // string.
		    try {
		        String[] parts = string.split("_");
		        String name = capitalizeFirst(parts[0]);
		        if (parts.length > 1)
		        	name += "_" + capitalizeFirst(parts[1]);
		        if (parts.length > 2)
		        	name += "_" + capitalizeFirst(parts[2]);
		        if (parts.length > 3)
		        	name += "_" + capitalizeFirst(parts[3]);
		        return name; 
		    } catch (Exception ex) { return ""; }
	  }		
	  
}
