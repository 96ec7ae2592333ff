/*
 * Caches five settings in static fields, filled by getValues from the plugin configuration and
 * read back through static getters. Until getValues runs, the getters return the field
 * initializers. Each key is read in its own try block, so a failure on one key leaves the others
 * unaffected.
 */
package com.galvavio.minecraft.va_pplot.config;

import com.galvavio.minecraft.va_pplot.VA_pplot;

public class GetConfig {
	
	private VA_pplot plugin;
	private static boolean noPerms = true;
	private static boolean essentials = true;
	private static boolean setCompass = true;
    private static String customPerm = "";
    /**
     * Differs from both the default "8" and the catch fallback 8, and only applies before
     * getValues runs.
     */
    private static int maxPlayers = 9;

    private GetConfig() { }

  //read configuration values from config.yml
    public static void getValues() {
    	
    	try{
        	// A missing key yields null, which parseBoolean maps to false, not true; the catch
        	// only covers thrown exceptions.
        	essentials = parseBoolean(VA_pplot.instance.getConfig().getString("System.Essentials"));
        } catch (Exception e){
        	essentials = true;
        }
    	
    	try{
    		noPerms = parseBoolean(VA_pplot.instance.getConfig().getString("System.No_perms"));
        } catch (Exception e){
        	noPerms = true;
        }
    	
    	try{
    		setCompass = parseBoolean(VA_pplot.instance.getConfig().getString("System.Set_compass"));
    	} catch (Exception e){
    		setCompass = true;
        }
    	
    	try{
    		// Becomes null when the key is absent, since getString returns null without throwing.
    		customPerm = VA_pplot.instance.getConfig().getString("System.Custom_perm");
    	} catch (Exception e){
    		customPerm = "";
        }
    	
    	try{
    		// Missing or non-numeric values such as "abc" become 0 through parseInt, not the
    		// fallback 8.
    		maxPlayers = parseInt(VA_pplot.instance.getConfig().getString("System.Max_players"));
    	} catch (Exception e){
    		maxPlayers = 8;
        }
    	
    }
    
    private static boolean parseBoolean(final String svalue) {
    	if (svalue == null) {
    		return false;
    	}
    	// " Yes " becomes "yes" and gives true; any other word, such as "on", gives false.
    	final String lowered = svalue.toLowerCase().trim();
    	return lowered.equals("true") || lowered.equals("yes") || lowered.equals("1") || lowered.equals("t");
    	}
    
    private static int parseInt(final String svalue) {
		int value = 0;
		if(svalue == null){
			return 0;
		} else {
			try
			{
				// No trimming here, so " 8" throws and yields 0.
				value = Integer.parseInt(svalue);
			}
			catch (NumberFormatException ex)
			{
				// invalid int
				value = 0;
			}
		}
		return value;
	}

	public static boolean isEssentials() {
		return essentials;
	}

	public static boolean isNoPerms() {
		return noPerms;
	}

	public static boolean isSetCompass() {
		return setCompass;
	}

	public static String getCustomPerm() {
		return customPerm;
	}
	
	public static int getMaxPlayers() {
		return maxPlayers;
	}
    
}
