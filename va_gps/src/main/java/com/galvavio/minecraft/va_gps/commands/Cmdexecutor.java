/*
 * Handles /gps and /gpse for players in two steps. With no arguments gps() lists the nearest warps
 * in the player's world. With a warp name it resolves a match, and register_cmd() stores '/gpse
 * <name> <validated>' in the player's Pcache slot. Confirm later turns a bare '/' into that stored
 * command, and the second pass through gps() points the compass at the warp. onCommand() must set
 * the static player field before each call, since gps() acts on it.
 */
package com.galvavio.minecraft.va_gps.commands;

import com.galvavio.minecraft.va_gps.VA_gps;
import com.galvavio.minecraft.va_gps.cache.Pcache;
import com.galvavio.minecraft.va_gps.common.Util;
import com.galvavio.minecraft.va_gps.config.GetConfig;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Cmdexecutor implements CommandExecutor {

    /**
     * Static and shared. It is overwritten on every player's command, and gps() reads it instead of
     * the sender argument.
     */
    public static Player player;
    public static VA_gps plugin;
    boolean result = false;


    public Cmdexecutor(VA_gps plugin) {
    		Cmdexecutor.plugin=plugin;
    }

    
    /**
     * Claims or reuses the player's Pcache slot and stamps the pending command with
     * Util.sys_time(), which Confirm compares against to expire it; index -1 comes back only when
     * every slot is held by another player in use, and then only the console is told.
     */
    public static void register_cmd(Player player, String cmd, String msg) {
    	String splayer = player.getName().toLowerCase().trim();
    	int index = Pcache.get_new_or_existing_index(splayer);
    	if (index >= 0) {
    		Pcache.cmd_pend[index] = cmd; 
    		Pcache.cmd_stmp[index] = Util.sys_time();
    		Util.pinform(player, msg);
    		Util.pinform(player,"&ePress '/' to confirm.");
    	} else {
    		Util.cinform("[GPS] Problem finding player index <register_cmd>");
    	}
    }
    
    
    public static boolean gps(boolean console, CommandSender sender, String cmd, String args[]) {
		player.getName().toLowerCase().trim();
    	if (VA_gps.has_permission(player)) {
        	        	 
    		// Only the exact single argument '?' prints usage; '?' followed by more arguments
    		// falls through to warp matching.
    		if ((args.length == 1) && (args[0].equals("?"))) {
                Util.pinform(player,"Usage: /gps [warp]");
                return true;
    		}        
         
         
    		if (args.length == 0) {
        	
    			// ----- setting up sorted array of warps
                String[] w_list = P_essentials.geo_warp_list_sorted(player);
                
        		if ((w_list != null) && (w_list.length>0)) {
        			if (GetConfig.set_compass()) Util.calibrate_compass(player);

        			int max_warps = GetConfig.max_warps();
        			String f_dist;
        			String f_warp;
        			String f_hdng;
        			
        			Util.pinform(player,"");
        			Util.pinform(player,"&7Dist   Cmp   Warp Name");
        			// Stops after max_warps lines; w_list is already ordered nearest first, so the
        			// closest warps are the ones shown.
        			for (int i=0;i<w_list.length && i<max_warps;i++) {
        				if (w_list[i]!=null) {
        					String[] parts=w_list[i].split(",");
        					if ((parts!= null)&&(parts.length==3)) {
        						f_dist = Util.int2fstr_leading_zeros(Util.str2int(parts[0]),4);
        						f_warp = format_name(parts[1]);
        						f_hdng = parts[2];

        						Util.pinform(player,"&f" + f_dist + "  &e&l" + f_hdng + "    &6" + f_warp);
        					} // parts elements is 3
        				} // list array null
        			}
        		} else {
	              	Util.pinform(player,"&7&oThere are no warps to plot.");        		
        		}
    			// ------
        		
    			return true;
      		}
        
        
    		// **************************************************************************
    		// Change the compass direction
    		// Check for special command from command confirmation stage.
    		if ((args.length == 2) && (args[1].trim().equals("<validated>"))) {
    			// Set the compass target
				String swarp = args[0].trim();
    			// Reached when Confirm replaced '/' with the stored command; if the warp is gone
    			// by now, get_location() only logs to the console and the compass is left
    			// unchanged.
    			Location location = P_essentials.get_location(swarp);
    			if (location != null) {
    				player.setCompassTarget(location);
    				Util.pinform(player, "&6Compass successfully set to warp: &f"+format_name(swarp));
    			}
    			return true;
    		}
        
        
    		// **************************************************************************
    		// Get the command confirmation ready.
    		String match = P_essentials.match_warp(player,args[0].toLowerCase().trim());
    		// match_warp() signals no match with the string "null" after telling the player why,
    		// so nothing is registered and no prompt appears.
    		if (!match.equals("null")) {
        		String _cmd = "/gpse "+ match + " <validated>";
        		String _msg = "Ready to set compass to: " + format_name(match);
        		register_cmd(player, _cmd, _msg);
    		}
        
		} else {
	        Util.pinform(player,"Unauthorized use of /gps command");
		}

		return true;
    }


    /**
     * Capitalises the first character and lower-cases and trims the rest: "nORTH " gives "North";
     * a null input throws inside the try and yields "".
     */
    public static String proper(String string) {
    	try {
    		if (string.length()<=0) return "";
	        string = string.substring(0,1).toUpperCase() + string.substring(1).toLowerCase().trim();
	        return string;
    	} catch(Exception e) {
    		return "";
    	}
    }
    
    
	// Translate a name into displayed format.
	public static String format_name(String string) {
		try {
			// Only the first four underscore-separated parts survive: "old_north_gate_b_2" becomes
			// "Old_North_Gate_B"; a null name is caught and returns "".
			String[] parts = string.split("_");
			String name = proper(parts[0]);
			if (parts.length>1) name += "_" + proper(parts[1]);
			if (parts.length>2) name += "_" + proper(parts[2]);
			if (parts.length>3) name += "_" + proper(parts[3]);
			
	        return name;
		} catch(Exception e) {
			return "";
		}
	}	
   

    // Output a fixed length string for printing.
	// Input longer than len characters is truncated.
    public static String fixed_len(String input, int len, String filler) {
    	try {
    		input = input.trim();
    		// ("ab", 5, ".") gives "ab..."; a null input lands in the catch and returns filler
    		// repeated len times.
    		if (input.length() >= len) return input.substring(0, len);
			while (input.length() < len) {
				input += filler; // pad on the right up to len chars.
			}
    		return input;
		} catch (Exception e) {
			String blank = "";
			for (int i=0; i < len;i++) {
				blank += filler;
			}
			return blank;
		}
	}

    
	 
	
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
        
    	// Only a player has a compass to point; the console or any other sender is skipped.
    	if (!(sender instanceof Player)) return true;
    	player = (Player) sender;    	
    	// Both command names go to the same gps(); the '<validated>' second argument, not the
    	// command name, selects the compass-setting path.
    	if (cmd.getName().equalsIgnoreCase("gps")) {
    		result = gps(false, sender, cmd.getName(), args);
    	}
    	
    	if (cmd.getName().equalsIgnoreCase("gpse")) {
    		result = gps(false, sender, cmd.getName(), args);
    	}    	
    	// gps() returns true on every path, so Bukkit never shows the command's usage text.
    	return result;
    }


}
