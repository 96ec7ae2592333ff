/*
 * Starts and stops the /pplot plugin: on enable it loads configuration, picks Vault or plain
 * Bukkit for permission checks, optionally hooks Essentials for warps, and registers the command
 * executor. The static instance, essentials, essentialsEnabled and permission fields are written
 * during onEnable and then read by the command classes and by hasAccess, so onEnable must finish
 * before any /pplot is handled. hasAccess is the access gate the executor calls before listing
 * players.
 */
package com.galvavio.minecraft.va_pplot;

import com.earth2me.essentials.Essentials;
import com.galvavio.minecraft.va_pplot.commands.Cmdexecutor;
import com.galvavio.minecraft.va_pplot.config.Config;
import com.galvavio.minecraft.va_pplot.config.GetConfig;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class VA_pplot extends JavaPlugin {
	
    // Bukkit JavaPlugin ---------------------------------------
	
	public static VA_pplot instance;
	
	/**
	 * True only once onEnable has run to its end, so onDisable logs a stop only for a plugin that
	 * fully started.
	 */
	private static boolean enabled = false;
	
	private Cmdexecutor cmdExecutor;
	
	// ---------------------------------------------------------------

	@Override
	public void onEnable()
	{	VA_pplot.instance = this;
		enabled	= false;
		
		// Defaults must be set and values read before setupEssentials and hasAccess consult
		// GetConfig.
		Config.setDefaults();
		GetConfig.getValues();

		setupPermissions();
		
		setupEssentials();
		
		cmdExecutor = new Cmdexecutor();
		
		this.getCommand("pplot").setExecutor(cmdExecutor);
		
		enabled = true;
		
	}//onEnable
	
	// ---------------------------------------------------------------

	private static Permission permission = null;

	/**
	 * Probes for the Vault class before touching the services manager, so a server without Vault
	 * falls back to Bukkit's own permission checks instead of failing on a missing class. Returns
	 * true only when a Vault provider has been stored in permission.
	 */
	private boolean setupPermissions()
	{	
		try
		{	Class.forName("net.milkbowl.vault.permission.Permission");
			
		}catch (ClassNotFoundException e)
		{	permission	= null;
			log("\u001b[33m[Pplot] Using Bukkit for permissions.");
			return false;
		}//try

		// getRegistration returns null when Vault is loaded but no permission provider is
		// registered: then Bukkit's permissions are used, as without Vault.
		RegisteredServiceProvider<Permission> permissionProvider	= getServer().getServicesManager().getRegistration(net.milkbowl.vault.permission.Permission.class);
		if (permissionProvider == null)
		{	permission	= null;
			log("\u001b[33m[Pplot] Using Bukkit for permissions.");
			return false;
		}//if
		
		permission	= permissionProvider.getProvider();
		
		log("\u001b[32m[Pplot] Using Vault for permissions hook.");

		return true;
	}//setupPermissions()
	
    // ---------------------------------------------------------------
    
    public static Essentials essentials = null;
    public static boolean essentialsEnabled = false;
    
    /**
     * Essentials is used only when GetConfig.isEssentials() allows it and the plugin is both loadable and
     * registered. Every failure path clears both static fields, so callers can rely on
     * essentialsEnabled alone.
     */
    private boolean setupEssentials()
    {	VA_pplot.essentialsEnabled = GetConfig.isEssentials();
    
    	if (VA_pplot.essentialsEnabled)
    	{
	    	try
	    	{	Class.forName("com.earth2me.essentials.Essentials");
	    		
	    	}catch (ClassNotFoundException e)
	    	{	VA_pplot.essentials = null;
	    		VA_pplot.essentialsEnabled = false;
	    		log("\u001b[33m[Pplot] Essentials not found (no class)");
	    		return false;
	    	}//try
	    	
	    	Plugin plugin;
	    	
	    	if ((plugin = this.getServer().getPluginManager().getPlugin("Essentials")) == null)
	    	{	VA_pplot.essentials = null;
	    		VA_pplot.essentialsEnabled = false;
	    		log("\u001b[33m[Pplot] Essentials not found (no PM)");
	    		return false;
	    	}//if
	    	
	    	if ((VA_pplot.essentials = (Essentials) plugin) == null)
	    	{	VA_pplot.essentials = null;
	    		VA_pplot.essentialsEnabled = false;
	    		log("\u001b[33m[Pplot] Essentials not found (no api)");
	    		return false;
	    	}//if
	    		    	
	    	log("\u001b[32m[Pplot] Using Essentials for warp locations");
	    	
	    	return true;
    	}//if
    	
    	 // Reached only when the config turns Essentials off.
    	 VA_pplot.essentials = null;
    	 VA_pplot.essentialsEnabled = false;
    	 
    	 log("\u001b[33m[Pplot] Essentials disabled in 'config.yml.");

    	return false;
    }//setupEssentials()
    
    // ---------------------------------------------------------------

	public static boolean hasAccess(Player player)
	{	if (GetConfig.isNoPerms())
		{	return true;
		}//if
		
		if (player.isOp())
		{	return true;
		}//if
		
		if (VA_pplot.permission != null)
		{	
			if (permission.has(player,	"pplot.admin"))
			{	return true;
			}//if
			
			if (permission.has(player,	"pplot.pplot"))
			{	return true;
			}//if
			
			if (GetConfig.getCustomPerm().isEmpty() == false)
			if (permission.has(player,	GetConfig.getCustomPerm()))
			{	return true;
			}//if
			
		}else
		{	if (player.hasPermission("pplot.admin")) 
			{	return true;
			}//if
		
			if (player.hasPermission("pplot.pplot")) 
			{	return true;
			}//if

			if (GetConfig.getCustomPerm().isEmpty() == false)
			if (player.hasPermission(GetConfig.getCustomPerm()))
			{	return true;
			}//if
		}//if
		
		return false;
	}//hasAccess()
	
	// ---------------------------------------------------------------
	
	private static void log(String message)
	{	System.out.println(message + "\u001b[37m");
	}//log()
	
	// ---------------------------------------------------------------

	@Override
	public void onDisable()
	{	
		if (enabled)
		{	log("[Pplot] Stopped");
		}//if
		
	}//onDisable
}//VA_pplot
