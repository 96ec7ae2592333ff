/*
 * Registers defaults for four System settings in the plugin configuration, then copies any missing
 * keys into it and saves the file, so later string reads of these paths find a value.
 */
package com.galvavio.minecraft.va_gps.config;

import com.galvavio.minecraft.va_gps.VA_gps;

public class Config {
    @SuppressWarnings("unused")
    VA_gps plugin;

    public Config(VA_gps instance) {
        plugin = instance;
    }

    public static void LoadConfiguration() {
        final String maxWarpsPath = "System.Max_warps";
        final String setCompassPath = "System.Set_compass";
        final String customPermPath = "System.Custom_perm";
        final String noPermsPath = "System.No_perms";
        
        // Values are stored as strings here; GetConfig parses them with its own fallbacks.
        VA_gps.plugin.getConfig().addDefault(maxWarpsPath, "8");
        VA_gps.plugin.getConfig().addDefault(setCompassPath, "true");
        VA_gps.plugin.getConfig().addDefault(customPermPath, "group.admin");
        VA_gps.plugin.getConfig().addDefault(noPermsPath, "true");
        
        VA_gps.plugin.getConfig().options().copyDefaults(true);
        VA_gps.plugin.saveConfig();
    }
}
