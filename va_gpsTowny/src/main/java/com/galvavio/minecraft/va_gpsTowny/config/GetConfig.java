/*
 * Caches the four System settings in static fields so other code can read them without touching
 * the config. getValues must run to fill them; until then the getters return the field
 * initializers. Each setting is read as a string and parsed here, with a fixed fallback value if
 * reading or parsing throws.
 */
package com.galvavio.minecraft.va_gpsTowny.config;

import com.galvavio.minecraft.va_gpsTowny.VA_gpsTowny;
import com.galvavio.minecraft.va_gpsTowny.common.Util;

public class GetConfig {
	
	private static boolean noPerms = false;
	private static boolean setCompass = true;
	private static int maxTowns = 8;
	private static String customPerm = "";
	
	private VA_gpsTowny plugin;
	
	public GetConfig(VA_gpsTowny instance) {
		plugin = instance;
	}
	
	public static void getValues() {
		
		// noPerms
		try { 
			noPerms = parseBoolean(VA_gpsTowny.plugin.getConfig().getString("System.No_perms")); 
		} catch (Exception ex) { 
			noPerms = true;
		}
		
		// setCompass
		try {
			setCompass = parseBoolean(VA_gpsTowny.plugin.getConfig().getString("System.Set_compass"));
		} catch (Exception ex) {
			setCompass = false;
		}
		
		// Max towns
		try { 
			maxTowns = Util.parseInt(VA_gpsTowny.plugin.getConfig().getString("System.Max_towns")); 
		} catch (Exception ex) {
			maxTowns = 5;
		}
		
        // custom perm
        try {
        	customPerm = VA_gpsTowny.plugin.getConfig().getString("System.Custom_perm");
        } catch (Exception ex) {
        	customPerm = "";
        }
	}
	
   /**
    * Accepts true, yes, 1, t or y in any case and with surrounding spaces as true; null and every
    * other text give false, so a missing key reads as false rather than throwing.
    */
   private static boolean parseBoolean(String svalue) {
	  if (svalue == null) {
		return false;
	  } else {
		svalue = svalue.toLowerCase().trim();
		if (svalue.equals("true") || svalue.equals("yes") || svalue.equals("1") || svalue.equals("t") || svalue.equals("y")) {
			return true;
		}
	  }
	  return false;
   }
	
	public static boolean getNoPerms() {
		return noPerms;
	}
	
	public static boolean getSetCompass() {
		return setCompass;
	}
	
	public static int getMaxTowns() {
		return maxTowns;
	}
	
	public static String getCustomPerm() {
		return customPerm;
	}

}
