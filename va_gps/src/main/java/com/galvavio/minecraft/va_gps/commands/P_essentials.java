/*
 * Reads Essentials warps through the static VA_gps.essentials handle. geo_warp_list_sorted()
 * builds the player's same-world warps as 'dist,name,heading' strings ordered by their text.
 * match_warp() searches that list for an exact and then a partial name match, telling the player
 * when it fails. get_location() resolves a name to its Location. The static methods never touch
 * the instance field.
 */
package com.galvavio.minecraft.va_gps.commands;

import com.earth2me.essentials.Warps;
import com.earth2me.essentials.api.InvalidWorldException;
import com.earth2me.essentials.commands.WarpNotFoundException;
import com.galvavio.minecraft.va_gps.VA_gps;
import com.galvavio.minecraft.va_gps.common.Util;
import com.galvavio.minecraft.va_gps.config.GetConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class P_essentials {
    private VA_gps plugin;

    public P_essentials(VA_gps instance) {
        this.plugin = instance;
    }
    
    
    
    // return a list of "dist,warp,heading" entries sorted by distance (ignoring Y)
    // null is returned on any kind of error
    public synchronized static String[] geo_warp_list_sorted(Player player) {
    	// Being synchronized, calls lock the P_essentials class and never overlap. Y is zeroed on
    	// both points, so distance is horizontal only: a warp 30 east and 40 north is 50 away
    	// whatever its height.
    	if (player == null) return null;
        List<String> list = new ArrayList<>();
        
        Location loc_subject = player.getLocation();
        loc_subject.setY(0);
        

		Warps warps = VA_gps.essentials.getWarps();
        Collection warp_list = warps.getList();
        
        if (warp_list == null) return null;
        
        
        for (Object o_warp : warp_list) {
        	String t_warp = o_warp.toString().trim();
        	Location itr_loc = null;
        	try {
				// Warps whose lookup throws are skipped rather than failing the whole list.
				itr_loc = warps.getWarp(t_warp);
			} catch (WarpNotFoundException e) {
				continue;
			} catch (InvalidWorldException e) {
				continue;
			}

			// Worlds are compared by reference, and warps in other worlds are left out of the list
			// entirely.
			if (itr_loc.getWorld() == player.getWorld()) {
				itr_loc.setY(0);
				int dist_subject_to_warp = (int) loc_subject.distance(itr_loc);
				String formatted_dist = Util.int2fstr_leading_zeros(dist_subject_to_warp,5);
				String heading = Util.get_fmt_heading_to_target(player, itr_loc);
				list.add(formatted_dist + "," + t_warp + ","+ heading);
			}
        }
        warp_list=null;
        
        if (list.size()>0) {
        	String[] result = new String[list.size()];
        	for (int i=0;i<list.size();i++){
        		result[i]=list.get(i).trim();
        	}
        	list = null;
            // The sort compares whole strings, so the distance prefix decides the order only while
            // every prefix has the same width; a sort failure returns null.
            try {Arrays.sort(result);} catch(Exception e) {result=null;};        	
        	return result;
        }
        return null;    	
    }


    
    
    

    // W A R P - - -   M A T C H I N G


    // Used with confirmation, so the function prints warnings when there is no match.
    public static String match_warp(Player player, String swarp) {
    	int max_warps = GetConfig.max_warps();
        String[] w_list = geo_warp_list_sorted(player);
        // A null list and an empty list both return the "null" marker string that gps() checks
        // for.
        if ((w_list == null) || (w_list.length<=0)) {
        	Util.pinform(player,"&7Problem getting warp list.");
        	return "null";
        }
        
        // Search for an exact match
        String found_warp = null;
    	for (int i=0;i<w_list.length;i++) {
    		String[] parts=w_list[i].split(","); // dist,name,heading
    		if ((parts!= null)&&(parts.length==3)) {
    			String itr_warp = parts[1].toLowerCase().trim();
    			if (itr_warp.equalsIgnoreCase(swarp)) {
    				found_warp = itr_warp;
    				break;
    			}
    		} // parts elements is 3
    		// Breaks after index max_warps, so up to max_warps + 1 of the nearest entries are
    		// searched: with max_warps 10, indices 0 to 10.
    		if (i >= max_warps) break;
    	}


        // Look for substring
    	if (found_warp == null) {
	    	for (int i=0;i<w_list.length;i++) {
	    		String[] parts=w_list[i].split(","); // dist,name,heading
	    		if ((parts!= null)&&(parts.length==3)) {
	    			String itr_warp = parts[1].toLowerCase().trim();
	    			// contains() is case-sensitive against the lower-cased name, so swarp must
	    			// already be lower case, as gps() passes it; because the list is nearest
	    			// first, 'gate' picks north_gate 120 away over south_gate 450 away.
	    			if (itr_warp.contains(swarp)) {
	    				found_warp = itr_warp;
	    				break;
	    			}
	    		} // parts elements is 3
	    		if (i >= max_warps) break;
	    	}
    	}
    	
    	
    	// found a match locally?
           	if (found_warp != null) {
           		// found_warp holds the lower-cased name, so the lower-cased form is what gets
           		// passed to Essentials here.
           		Location location = get_location(found_warp);
           		if (location != null) {
	           		if (location.getWorld() == player.getWorld()) {
	           			return found_warp;
	           		} else {
	           			// World mismatch.
	           			Util.pinform(player, "&7Found warp &6"+format_name(found_warp)+" &7but it is in another world.");
	           		}
           		}
	    	}

    	
    	
	   	// Couldn't find a local warp match - say so.
    	Util.pinform(player, "&7No local warps matching: &6"+format_name(swarp));
    	return "null";
    }    
    
	
	// Skip player check.
	public static Location get_location(String swarp) {
		if (swarp == null) return null;
		Warps warps = VA_gps.essentials.getWarps();
				
		if (warps != null) {
			try {
				// Both lookup failures are logged to the console and fall through to return null.
				return warps.getWarp(swarp);
			} catch (WarpNotFoundException e1) {
				Util.cinform("\u001b[31m[GPS] Exception: warp not found");
			} catch (InvalidWorldException e2) {
				Util.cinform("\u001b[31m[GPS] Exception: invalid world");
			}
		} else return null;
		return null;
	}    
    
    
    
	// Translate a name into displayed format.
	public static String format_name(String string) {
		try {
			String[] parts = string.split("_");
			// Gives the same output as Cmdexecutor.format_name(): up to four underscore-separated
			// parts, each passed through proper().
			String name = proper(parts[0]);
			if (parts.length>1) name += "_" + proper(parts[1]);
			if (parts.length>2) name += "_" + proper(parts[2]);
			if (parts.length>3) name += "_" + proper(parts[3]);
			
	        return name;
		} catch(Exception e) {
			return "";
		}
	}    
	
	
	
    public static String proper(String string) {
    	try {
    		if (string.length()<=0) return "";
	        string = string.substring(0,1).toUpperCase() + string.substring(1).toLowerCase().trim();
	        return string;
    	} catch(Exception e) {
    		return "";
    	}
    }    
    
}
