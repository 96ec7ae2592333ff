/*
 * For one player, builds a sorted list of records of the form 'distance,name,heading,nearest
 * warp,warp distance'. There is one record for each online player in the same world, the player
 * included, who has at least one Essentials warp in that world. getWarpDistances supplies each
 * player's warps in that world, sorted so the nearest comes first. Both methods are synchronized
 * static, so calls share one class-wide lock, and each returns null rather than an empty array
 * when nothing qualifies.
 */
package com.galvavio.minecraft.va_pplot.commands;

import com.earth2me.essentials.Warps;
import com.earth2me.essentials.api.InvalidWorldException;
import com.earth2me.essentials.commands.WarpNotFoundException;
import com.galvavio.minecraft.va_pplot.VA_pplot;
import com.galvavio.minecraft.va_pplot.common.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class P_essentials {

	private VA_pplot plugin;
	
	// ---------------------------------------------------------------
	
	private P_essentials()
	{	}//empty constructor.
	
	// ---------------------------------------------------------------

	public synchronized static String[] getPlayerDistances(Player p_subject)
	{
		if (p_subject == null)
		{	return null;
		}//if
		
		Util.updateCompassTarget(p_subject);
		
		List<String>list	= new ArrayList<String>();
		
		String f_dist_other_to_warp = "0";
		String warp_name = "";
		
		String heading = "";

		Location loc_subject = null;
		Location loc_other	 = null;
		
		if ((loc_subject = p_subject.getLocation()) == null)
		{	return null;
		}//if
		
		Warps warps = VA_pplot.essentials.getWarps();
		
		if (warps == null)
		{	return null;
		}//if
		
		for(Player p_other : VA_pplot.instance.getServer().getOnlinePlayers())
		{
			if ((loc_other = p_other.getLocation()) == null)
			{	continue;
			}//if
			
			// Location.distance throws for locations in different worlds, so players elsewhere are
			// skipped before any distance is taken.
			if (loc_subject.getWorld() != loc_other.getWorld())
			{	continue;
			}//if
			
			// Players with no warp in their world get no row at all.
			String[] warp_dists = getWarpDistances(p_other, warps);
			
			if (warp_dists == null || warp_dists.length <= 0)
			{	continue;
			}//if
			
			String parts[] = warp_dists[0].split(",");
			
			// The nearest warp's record must split into exactly two fields; a warp name containing
			// a comma gives more, and that player is then skipped.
			if (parts == null || parts.length != 2)
			{	continue;
			}//if
			
			// Full 3D distance, cut toward zero by the int cast: 12.9 blocks becomes 12.
			String f_dist_to_subject = Util.padNumber((int)loc_subject.distance(loc_other), 5);
			
			String t_player = p_other.getName();
			
			heading = Util.getDirection(p_subject, loc_other);
			
			warp_name = parts[1];  //nearest warp for other.
			
			// This is the other player's distance to their nearest warp, taken
			// from getWarpDistances.
			f_dist_other_to_warp = Util.padNumber(Util.parseInt(parts[0]), 5);
			
			list.add(f_dist_to_subject + "," +
					 t_player  + "," +
					 heading   + "," +
					 warp_name + "," +
					 f_dist_other_to_warp
			);
			
		}//for
		
		if (list.size() > 0)
		{	
			String result[] = new String[list.size()];
			
			for (int i = 0; i < list.size(); i++)
			{	result[i] = list.get(i).trim();
			}//for
			
			if (result.length > 0)
			{	try
				{	Arrays.sort(result);
				
					return result;
					
				}catch (Exception e)
				{	return null;
				}//try	
			}//if
		}//if
		
		return null;
		
	}//getPlayerDistances()
	
	// ---------------------------------------------------------------

	private synchronized static String[] getWarpDistances(Player p_subject, Warps warps)
	{	
		if (p_subject == null || warps == null)
		{	return null;
		}//if
		
		List<String> list = new ArrayList<String>();
		
		Location loc_subject = null;
		Location itr_loc 	 = null;
		
		String t_warp 		 = "";
		String formatted_dist = "";
		
		if ((loc_subject = p_subject.getLocation()) == null)
		{	return null;
		}//if
		
		// With Y set to 0 here and on each warp, distances ignore height: a player at (0, 64, 0)
		// and a warp at (30, 10, 40) are 50 apart.
		loc_subject.setY(0);
		
		@SuppressWarnings("rawtypes")
		Collection warpList = warps.getList();
		
		if (warpList == null)
		{	return null;
		}//if
		
		for (Iterator<?> it = warpList.iterator(); it.hasNext(); )
		{	t_warp = it.next().toString().trim();
		
			try
			{	itr_loc = warps.getWarp(t_warp);
			
			}catch (WarpNotFoundException e)
			{	continue;
				
			}catch (InvalidWorldException e)
			{	continue;
			}//try
			
			if (itr_loc == null)
			{	continue;
			}//if
			
			// Warps in other worlds are dropped, which also keeps distance from throwing.
			if (itr_loc.getWorld() != p_subject.getWorld())
			{	continue;
			}//if
			
			itr_loc.setY(0);
			
			formatted_dist = Util.padNumber((int)loc_subject.distance(itr_loc), 5);
			
			list.add(formatted_dist + ',' + t_warp);
		}//for
		
		if (list.size() > 0)
		{	String result[] = new String[list.size()];
			
			for (int i = 0; i < list.size(); i++)
			{	result[i] = list.get(i).trim();
			}//for
			
			if (result.length > 0)
			{	try
				{	Arrays.sort(result);
				
					return result;
					
				}catch (Exception e)
				{	return null;
				}//try	
			}//if
		}//if
		
		return null;
		
	}//getWarpDistances()
	
	// ---------------------------------------------------------------

}//class P_essentials
