/*
 * Handles the /pplot command: a player sender must pass hasAccess, then gets a table of nearby
 * players built from comma-separated records. The records come from P_essentials, which adds each
 * player's nearest warp, when Essentials is enabled, and from Util.getNearbyPlayers otherwise.
 * Each kept record becomes one coloured row of distance, heading and padded name, plus warp name
 * and warp distance with Essentials. onCommand stores the sender in a static field that plot()
 * also reads, and plot() carries the same listing logic written with early returns.
 */
package com.galvavio.minecraft.va_pplot.commands;

import com.galvavio.minecraft.va_pplot.VA_pplot;
import com.galvavio.minecraft.va_pplot.common.Util;
import com.galvavio.minecraft.va_pplot.config.GetConfig;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Cmdexecutor implements CommandExecutor {

	/**
	 * Static, so it is shared by every executor instance and overwritten on each command; plot()
	 * relies on onCommand having set it.
	 */
	private static Player player;
	private static VA_pplot plugin;

	/**
	 * Becomes true once a pplot command has been handled; returning false would make Bukkit show
	 * the command's usage text.
	 */
	private boolean handled = false;

	// ---------------------------------------------------------------

	private static boolean plot(String[] args)
	{ String splayer = player.getName().toLowerCase().trim();

		if (VA_pplot.hasAccess(player))
		{	
			// Exactly one argument prints the usage line; no arguments, or two or more, go on to
			// the listing.
			if (args.length == 1)
			{	
				Util.sendMessage(player, 	"Usage: /pplot");
				
				return true;
			}//if
			
			String p_list[] = null;
			
			if (VA_pplot.essentialsEnabled)
			{	p_list = P_essentials.getPlayerDistances(player);
				
			}else
			{	p_list = Util.getNearbyPlayers(player);
			}//if
	
			// A list holding a single record is treated as empty, because there is no second
			// player's row to show.
			if (p_list == null || p_list.length <= 1)
			{	Util.sendMessage(player,	"&7&oThere are no players to plot.");
			
				return true;
			}//if
			
    		// One extra row is allowed because the sender's own entry sits in the list and is
    		// skipped when reached. For example, with getMaxPlayers() = 10 the loop reads up to 11
    		// entries.
    		int max_players = GetConfig.getMaxPlayers() +  1;
			
    		Util.sendMessage(player, "");
    		
			if (VA_pplot.essentialsEnabled)
			{	
				Util.sendMessage(player,	"&7Dist   Cmp   Player----------  Nearest_Warp----   Dist");
				
			}else
			{	
				Util.sendMessage(player,	"&7Dist   Cmp   Player----------");
			}//if
			
			for (int i = 0; i < p_list.length; i++)
			{ String line	= p_list[i];
			
				// i counts every record read, including malformed ones and the sender's own, so
				// skipped rows still use up the limit.
				if (i >= max_players)
				{	break;
				}//if
				
				String[] parts = null;
				
				if (line == null)						{	continue;	}//if
				if ((parts = line.split(",")) == null)	{	continue;	}//if
				// Every record must have five fields (distance, name, heading, warp, warp
				// distance), even when Essentials is off and only the first three are shown.
				if (parts.length != 5)					{	continue;	}//if

				String s_other	= parts[1];
				
				// The sender's own record is matched by name without regard to case and is left
				// out.
				if (splayer.equalsIgnoreCase(s_other))	{	continue;	}//if
				
				// Distance is re-padded to the 4-wide column; the heading in parts[2] is printed
				// unchanged under Cmp.
				String f_dist	= Util.padNumber(Util.parseInt(parts[0]),	4);
				
				String f_subject = pad(formatName(parts[1]), "-");
				
				String f_hdng	 = parts[2];
				
				String f_warp	  = null;
				String f_warp_dist	  = null;
				
				if (VA_pplot.essentialsEnabled)
				{	
					f_warp	  = pad(formatName(parts[3]),	"-");
					f_warp_dist	  = Util.padNumber(Util.parseInt(parts[4]),	3);
				}//if
				
				if (VA_pplot.essentialsEnabled)
				{	
					Util.sendMessage(player, 
					    "&f" +	f_dist + "  &e&l" +
								    f_hdng + 
							"  &f" +
						    f_subject + "  &6" +
						    f_warp + "  " +
						    f_warp_dist
					);
					
				}else
				{	
					Util.sendMessage(player, 
					    "&f" +	f_dist + "  &e&l" +
								    f_hdng + 
							"  &f" +
						    f_subject
					);
				}//if
			}//for.
		}else
		{	Util.sendMessage(player, "Unauthorized use of /pplot command");
		}//if

		return true;
	}//plot()


	// ---------------------------------------------------------------

	private static String capitalize(String string)
	{
		try
		{	if (string.length() <= 0)
			{	return "";
			}//if
		
			return string.substring(0, 1).toUpperCase() + string.substring(1).toLowerCase().trim();
		
		}catch (Exception e)
		{	return "";
		}//try
		
	}//capitalize()
	
	// ---------------------------------------------------------------

	private static String formatName(String string)
	{
		try
		{	String name = "";

			String parts[] = string.split("_");
			
			name = capitalize(parts[0]);

			if (parts.length > 1)	{	name = name + "_" + capitalize(parts[1]);	}//if
			if (parts.length > 2)	{	name = name + "_" + capitalize(parts[2]);	}//if
			if (parts.length > 3)	{	name = name + "_" + capitalize(parts[3]);	}//if
		
			return name;
		
		}catch (Exception e)
		{	return "";
		}//try
		
	}//formatName()
		
		// ---------------------------------------------------------------
		
		private static String pad(String input, String filler)
		{
			try
			{	input = input.trim();
			
				if (input.length() >= 16)
				{	return input.substring(0, 16);
				}//if
			
				while(input.length() < 16)
				{	input = input + filler;
				}//while
				
				return input;
				
			}catch (Exception e)
			{	String buf = "";
				
				for (int i = 0; i < 16; i++)
				{	buf = buf + filler;
				}//for
				
				return buf;
			}//try
			
		}//pad()
	
	// ---------------------------------------------------------------
	
	
	@Override	//Bukkit
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args)
	{	if (!(sender instanceof Player))
		{	sender.sendMessage("/pplot lists the players near you, so only a player can use it.");
			return true;
		}//if
		player	= (Player)sender;
	
		if (cmd.getName().equalsIgnoreCase("pplot")) {
			
		String splayer = player.getName().toLowerCase().trim();

		if (VA_pplot.hasAccess(player))
		{	
			if (args.length == 1)
			{	Util.sendMessage(player, 	"Usage: /pplot");
			
			}else
			{	String p_list[] = null;
				
				if (VA_pplot.essentialsEnabled)
				{	p_list = P_essentials.getPlayerDistances(player);
					
				}else
				{	p_list = Util.getNearbyPlayers(player);
				}//if
		
				// As in plot(), more than one record is needed, and the bound below again leaves
				// room for the sender's own row.
				if (p_list != null && p_list.length > 1)
				{	int max_players = GetConfig.getMaxPlayers() +  1;
				
					Util.sendMessage(player, "");
					
					if (VA_pplot.essentialsEnabled)
					{
						Util.sendMessage(player,	"&7Dist   Cmp   Player----------  Nearest_Warp----   Dist");
						
					}else
					{	
						Util.sendMessage(player,	"&7Dist   Cmp   Player----------");
					}//if
					
					for (int i = 0; i < p_list.length; i++)
					{ String line	= p_list[i];
					
						if (i >= max_players)
						{	break;
						}//if
						
						String[] parts = null;
						
						if (line == null)						{	continue;	}//if
						if ((parts = line.split(",")) == null)	{	continue;	}//if
						if (parts.length != 5)				{	continue;	}//if

						String s_other	= parts[1];
						
						if (splayer.equalsIgnoreCase(s_other))	{	continue;	}//if
						
						String f_dist	= Util.padNumber(Util.parseInt(parts[0]),	4);
						
						String f_subject = pad(formatName(parts[1]), "-");
						
						String f_hdng	 = parts[2];
						
						String f_warp	  = null;
						String f_warp_dist	  = null;
						
						if (VA_pplot.essentialsEnabled)
						{	
							f_warp	  = pad(formatName(parts[3]),	"-");
							f_warp_dist	  = Util.padNumber(Util.parseInt(parts[4]),	3);
						}//if
						
						if (VA_pplot.essentialsEnabled)
						{	Util.sendMessage(player, 
	    					    "&f" +	f_dist + "  &e&l" +
	    								    f_hdng + 
		    						"  &f" +
	    							    f_subject + "  &6" +
	    							    f_warp + "  " +
	    							    f_warp_dist
			    			);
						}else
						{	Util.sendMessage(player, 
		    					    "&f" +	f_dist + "  &e&l" +
		    								    f_hdng + 
			    						"  &f" +
		    							    f_subject
				    			);
						}//if
					}//for.
				}else
				{	Util.sendMessage(player, 	"&7&oThere are no players to plot.");
				}//if
			}//if
		}else
		{	Util.sendMessage(player, "Unauthorized use of /pplot command");
		}//if
		
			
			handled	= true;
		}//if
		
		return handled;
		
	}//onCommand()
	
}//Cmdexecutor
