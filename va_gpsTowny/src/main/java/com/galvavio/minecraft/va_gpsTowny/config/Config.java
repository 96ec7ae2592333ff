/*
 * Registers string defaults for the four System settings, then copies them into the live config
 * and saves it, so keys missing from the file get written out.
 */
package com.galvavio.minecraft.va_gpsTowny.config;

import com.galvavio.minecraft.va_gpsTowny.VA_gpsTowny;

public class Config {
	
	VA_gpsTowny plugin;
	
	public Config(VA_gpsTowny instance) {
		plugin = instance;
	}
	  
    public static void addDefaults() {
    	
    	// Config
        String maxTownsPath = "System.Max_towns";
        String setCompassPath = "System.Set_compass";
        String customPermPath = "System.Custom_perm";
        String noPermsPath = "System.No_perms";

        VA_gpsTowny.plugin.getConfig().addDefault(maxTownsPath, "8");
        VA_gpsTowny.plugin.getConfig().addDefault(setCompassPath, "true");
        VA_gpsTowny.plugin.getConfig().addDefault(customPermPath, "group.admin");
        VA_gpsTowny.plugin.getConfig().addDefault(noPermsPath, "true");
  
        // Without copyDefaults(true) the defaults would only answer lookups and saveConfig would
        // not write them; keys already present in the file keep their values.
        VA_gpsTowny.plugin.getConfig().options().copyDefaults(true);
        VA_gpsTowny.plugin.saveConfig();
    }

}
