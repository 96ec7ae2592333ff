package com.galvavio.minecraft.va_gps;

import com.earth2me.essentials.Essentials;
import com.galvavio.minecraft.va_gps.cache.Pcache;
import com.galvavio.minecraft.va_gps.commands.Cmdexecutor;
import com.galvavio.minecraft.va_gps.commands.Confirm;
import com.galvavio.minecraft.va_gps.common.Util;
import com.galvavio.minecraft.va_gps.config.Config;
import com.galvavio.minecraft.va_gps.config.GetConfig;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.ScoreboardManager;

/**
 * Plugin entry point. The static plugin reference is set in onEnable and used by
 * Pcache.init_arrays, so the cache cannot be built before enabling.
 */
public class VA_gps extends JavaPlugin {
    public static VA_gps plugin;
    /**
     * Set true only after every feature has loaded; onDisable reads it to decide whether to report
     * a stop.
     */
    private static boolean va_gps_started = false;

    private Cmdexecutor executor;

    public static ScoreboardManager sb_manager=null;		// Scoreboard manager.
    public static boolean using_scoreboard=false;

    @Override
    public void onEnable() {
        plugin = this;
        // Reset at each enable so a failed enable after an earlier good one does not report a
        // stop.
        va_gps_started = false;

        // Configuration, Essentials and Vault set up
        Config.LoadConfiguration();
        // Config values are read before the permission and Essentials hooks, so has_permission can
        // see no_perms and cust_perm.
        GetConfig.getValues();
        // The result is ignored: without Vault, perms stays null and has_permission falls back to
        // Bukkit permissions.
        setupPermissions();
        if (!setupEssentials()) {
            Util.cinform("\u001b[33m[GPS] Aborting....");
            // Without Essentials, no commands, listener or cache are set up, and va_gps_started
            // stays false.
            return;
        }

        // Load plugin features
        plugin.getServer().getPluginManager().registerEvents(new Confirm(this), this);
        executor = new Cmdexecutor(this);
        getCommand("gps").setExecutor(executor);
        getCommand("gpse").setExecutor(executor);


        // Runs after the command executors are registered, but before any command can run, because
        // the server dispatches commands only after onEnable returns.
        Pcache.init_arrays();

        va_gps_started = true;
    }


    public static Permission perms = null;

    private boolean setupPermissions() {
        // Using vault?
        try {
                // Probes for the Vault class first, so a server without Vault lands in the catch
                // instead of failing on the Permission type below.
                Class.forName("net.milkbowl.vault.permission.Permission");
        } catch (ClassNotFoundException e) {
            perms = null;
            Util.cinform("\u001b[33m[GPS] Using Bukkit for permissions.");
            return false;
        }
        RegisteredServiceProvider<Permission> rsp = null;
        rsp = getServer().getServicesManager().getRegistration(net.milkbowl.vault.permission.Permission.class);
        // If Vault is present but no permission provider is registered, rsp is null, and Bukkit
        // permissions are used as without Vault.
        if (rsp == null) {
            perms = null;
            Util.cinform("\u001b[33m[GPS] Using Bukkit for permissions.");
            return false;
        }
        perms = rsp.getProvider();
        Util.cinform("\u001b[32m[GPS] Using Vault for permissions hook.");
        return true;
    }

    public static Essentials essentials = null;

    private boolean setupEssentials() {
        Plugin essent_pm = null;
        try {
                Class.forName("com.earth2me.essentials.Essentials");
        } catch (ClassNotFoundException e) {
            essentials = null;
            Util.cinform("\u001b[31m[GPS] Essentials not found (no class)");
            return false;
        }
        PluginManager pm = getServer().getPluginManager();
        essent_pm = pm.getPlugin("Essentials");
        if (essent_pm == null) {
            essentials = null;
            Util.cinform("\u001b[31m[GPS] Essentials not found (no PM)");
            return false;
        }
        // Casting to Essentials throws ClassCastException if the plugin named
        // "Essentials" is another type. The null check below can never fail, because essent_pm was
        // already checked for null.
        essentials = (Essentials) essent_pm;
        if (essentials == null) {
            essentials = null;
            Util.cinform("\u001b[31m[GPS] Essentials not found (no api)");
            return false;
        }
        Util.cinform("\u001b[32m[GPS] Using Essentials for warp locations");
        return true;
    }


    /**
     * Grants access if any of these hold, in order: no_perms is set, the player is an operator,
     * gps.admin, gps.gps, or the custom permission when one is configured. Vault is used when
     * hooked, otherwise Bukkit's own permission check.
     */
    public static boolean has_permission(Player player) {
		// check for no_perms first since it changes the need for permissions.
		if (GetConfig.no_perms()) return true;

		// check for operator
       	if (player.isOp()) return true;

    	// check other permissions
    	if (perms != null) {
    		if (perms.has(player, "gps.admin")) return true;	// Admin rights to all GPS features
   	    	if (perms.has(player, "gps.gps")) return true;		// Let player use the GPS command
   	    	// An empty custom permission means none is configured, so no check is made for it.
   	    	if (!GetConfig.cust_perm().isEmpty()) {
   	    		if (perms.has(player, GetConfig.cust_perm())) return true;
   	    	}
       	} else {
       		if (player.hasPermission("gps.admin")) return true;	// Admin rights
   	    	if (player.hasPermission("gps.gps")) return true;	// Let player use the GPS command
   	    	if (!GetConfig.cust_perm().isEmpty()) {				// Alternate permission
   	    		if (player.hasPermission(GetConfig.cust_perm())) return true;
   	    	}
       	}

       	// Nope, you can't use this tool.
       	return false;
	}




	@Override
    public void onDisable() {
        if (va_gps_started) Util.cinform("[GPS] stopped");
    }




}
