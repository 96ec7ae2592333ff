/*
 * Registers string defaults for four "System." settings, copies any missing ones into the live
 * configuration and saves it; GetConfig later parses these strings.
 */
package com.galvavio.minecraft.va_ptrack.config;

import com.galvavio.minecraft.va_ptrack.VA_ptrack;

/*
 * Configuration defaults.
 */

public class Config
{
    @SuppressWarnings("unused")
    private VA_ptrack plugin;

    private Config()
    {
    }

    /**
     * Default Configuration
     */
    public static void setDefaults()
    {

        String str_scoreboard   = "System.Scoreboard";
        String str_minutes      = "System.Minutes";
        String str_custom_perm = "System.Custom_perm";
        String str_no_perms     = "System.No_perms";

        VA_ptrack.plugin.getConfig().addDefault(str_scoreboard, "true");
        VA_ptrack.plugin.getConfig().addDefault(str_minutes, "5");
        VA_ptrack.plugin.getConfig().addDefault(str_custom_perm, "group.admin");
        VA_ptrack.plugin.getConfig().addDefault(str_no_perms, "true");

        // copyDefaults(true) makes the defaults part of the configuration itself, so saveConfig
        // writes absent keys into the file instead of only serving them on read.
        VA_ptrack.plugin.getConfig().options().copyDefaults(true);
        VA_ptrack.plugin.saveConfig();
    }
}
