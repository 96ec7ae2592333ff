/*
 * Registers string defaults for five System.* keys in the plugin configuration, copies them into
 * the live config and saves it to disk, so GetConfig.getValues finds these keys to parse.
 */
package com.galvavio.minecraft.va_pplot.config;

import com.galvavio.minecraft.va_pplot.VA_pplot;

public class Config {
	
	private VA_pplot plugin;

    private Config() { }
    
  //save default configuration to config.yml
    public static void setDefaults() {
    	
    	String essentials = "System.Essentials";
	    String customPerm = "System.Custom_perm";
	    String noPerms = "System.No_perms";
	    String maxPlayers = "System.Max_players";
	    String setCompass = "System.Set_compass";
	    
	    VA_pplot.instance.getConfig().addDefault(essentials, "true");
	    VA_pplot.instance.getConfig().addDefault(customPerm, "group.admin");
	    VA_pplot.instance.getConfig().addDefault(noPerms, "true");
	    VA_pplot.instance.getConfig().addDefault(maxPlayers, "8");
	    VA_pplot.instance.getConfig().addDefault(setCompass, "true");
	    // Without copyDefaults(true), saveConfig would not write the addDefault values into the
	    // file.
	    VA_pplot.instance.getConfig().options().copyDefaults(true);
	    VA_pplot.instance.saveConfig();
	    
    }

    
}
