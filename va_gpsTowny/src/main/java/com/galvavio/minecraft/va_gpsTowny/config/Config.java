package com.galvavio.minecraft.va_gpsTowny.config;

import com.galvavio.minecraft.va_gpsTowny.VA_gpsTowny;

public class Config {
	
	VA_gpsTowny plugin;
	
	public Config(VA_gpsTowny instance) {
		plugin = instance;
	}
	  
    /**
     * Registers string defaults for the System keys, so GetConfig must parse them back into
     * booleans and numbers.
     */
    public static void addDefaults() {
    	
    	// Config
        String path1 = "System.Max_towns";
        String path2 = "System.Set_compass";
        String path3 = "System.Custom_perm";
        String path4 = "System.No_perms";

        VA_gpsTowny.plugin.getConfig().addDefault(path1, "8");
        VA_gpsTowny.plugin.getConfig().addDefault(path2, "true");
        VA_gpsTowny.plugin.getConfig().addDefault(path3, "group.admin");
        VA_gpsTowny.plugin.getConfig().addDefault(path4, "true");
  
        // copyDefaults writes any missing keys into the live config, and saveConfig then persists
        // them to the file on disk.
        VA_gpsTowny.plugin.getConfig().options().copyDefaults(true);
        VA_gpsTowny.plugin.saveConfig();
    }

}
