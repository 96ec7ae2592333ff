/*
 * Caches four configuration settings in static fields, where getValues reads, parses and stores
 * each path and the static getters return the stored values. Until getValues runs, the getters
 * return the field initializers. Each read has its own catch fallback. Booleans go through str2b.
 */
package com.galvavio.minecraft.va_gps.config;

import com.galvavio.minecraft.va_gps.VA_gps;
import com.galvavio.minecraft.va_gps.common.Util;

public class GetConfig
{

	private static boolean g_no_perms = false;
	private static boolean g_set_compass = true;
	private static int     g_max_warps = 8;
	private static String  g_cust_perm = "";

	@SuppressWarnings("unused")
	private VA_gps plugin;

	public GetConfig( VA_gps instance )
	{
		plugin = instance;
	}

	public static void getValues()
	{
		try
		{
			g_no_perms = str2b(VA_gps.plugin.getConfig().getString("System.No_perms"));
		}
		catch (Exception e)
		{
			// A throw turns no_perms on, while a missing key gives false through str2b.
			g_no_perms = true;
		}

		try
		{
			g_set_compass = str2b(VA_gps.plugin.getConfig().getString("System.Set_compass"));
		}
		catch (Exception e)
		{
			g_set_compass = false;
		}

		try
		{
			g_max_warps = Util.str2int(VA_gps.plugin.getConfig().getString("System.Max_warps"));
		}
		catch (Exception e)
		{
			g_max_warps = 5;
		}

		try
		{
			g_cust_perm = VA_gps.plugin.getConfig().getString("System.Custom_perm");
		}
		catch (Exception e)
		{
			g_cust_perm = "";
		}

	}

	private static boolean str2b(String svalue)
	{
		if (svalue == null) return false;
		// Only true, yes, 1 or t count as true, so " Yes " becomes "yes" and returns true.
		svalue = svalue.toLowerCase().trim();
		if (svalue.equals("true") || svalue.equals("yes") || svalue.equals("1") || svalue.equals("t"))
		{
			return true;
		}

		return false;
	}

	public static boolean no_perms()
	{
		return g_no_perms;
	}

	public static boolean set_compass()
	{
		return g_set_compass;
	}

	public static int max_warps()
	{
		return g_max_warps;
	}

	public static String cust_perm()
	{
		return g_cust_perm;
	}
}
