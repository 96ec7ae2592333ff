/*
 * Loads four settings from the plugin configuration into static fields, which the public getters
 * then return. Each read has its own try block, so a failure falls back for that setting only and
 * the others still load. Booleans go through parseBoolean and minutes through Util.parseInt. Until
 * getValues runs, the getters return the field initializers.
 */
package com.galvavio.minecraft.va_ptrack.config;

import com.galvavio.minecraft.va_ptrack.VA_ptrack;
import com.galvavio.minecraft.va_ptrack.common.Util;

public class GetConfig
{
    private VA_ptrack plugin;

    // Settings
    private static boolean noPerms = true;
    private static boolean scoreboard = true;
    private static int minutes = 5;
    private static String customperm = "";

    private GetConfig()
    {
    }

    public static void getValues()
    {
        try
        {
            // A null string here does not throw, because parseBoolean maps it to false; the true
            // in the catch applies only when the read itself throws.
            noPerms = parseBoolean(VA_ptrack.plugin.getConfig().getString("System.No_perms"));
        }
        catch (Exception e)
        {
            noPerms = true;
        }

        try
        {
            scoreboard = parseBoolean(VA_ptrack.plugin.getConfig().getString("System.Scoreboard"));
        }
        catch (Exception e)
        {
            scoreboard = false;
        }

        try
        {
            // Any exception from the lookup or from Util.parseInt resets minutes to 5.
            minutes = Util.parseInt(VA_ptrack.plugin.getConfig().getString("System.Minutes"));
        }
        catch (Exception e)
        {
            minutes = 5;
        }

        try
        {
            customperm = VA_ptrack.plugin.getConfig().getString("System.Custom_perm");
        }
        catch (Exception e)
        {
            customperm = "";
        }
    }

    // ------------------------------------------
    // Private
    // ------------------------------------------

    /**
     * Check if configuration boolean is set
     * 
     */
    private static boolean parseBoolean(String svalue)
    {
        if (svalue == null)
            return false;

        // Case and surrounding spaces are ignored, so " YES " becomes "yes" and is true, while
        // "on" or "false" fall through to false.
        svalue = svalue.toLowerCase().trim();
        if (svalue.equals("true") || svalue.equals("yes") || svalue.equals("1")
                || svalue.equals("t"))
            return true;

        return false;
    }

    // ------------------------------------------
    // Public
    // ------------------------------------------
    /**
     * @return the noPerms
     */
    public static boolean isNoPerms()
    {
        return noPerms;
    }

    /**
     * @return the scoreboard
     */
    public static boolean isScoreboard()
    {
        return scoreboard;
    }

    /**
     * @return the minutes
     */
    public static int getMinutes()
    {
        return minutes;
    }

    /**
     * @return the custom permission
     */
    public static String getCustomPerm()
    {
        return customperm;
    }
}
