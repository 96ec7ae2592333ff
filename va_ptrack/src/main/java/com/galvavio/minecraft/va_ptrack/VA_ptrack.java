/*
 * Runs the tracking plugin's startup and shutdown and holds its shared static state. onEnable
 * loads config defaults and values, picks Vault or Bukkit permissions, decides whether the
 * scoreboard HUD is used, and registers the Confirm listener and the /ptrack executor. It then
 * sets up the player cache and only after that marks the plugin enabled. trackTask doubles as a
 * flag: while it is non-null a timer runs, so startTrackTask never starts a second one. hasAccess
 * decides who may use /ptrack.
 */
package com.galvavio.minecraft.va_ptrack;

import com.galvavio.minecraft.va_ptrack.cache.Pcache;
import com.galvavio.minecraft.va_ptrack.commands.Cmdexecutor;
import com.galvavio.minecraft.va_ptrack.commands.Confirm;
import com.galvavio.minecraft.va_ptrack.common.Util;
import com.galvavio.minecraft.va_ptrack.config.Config;
import com.galvavio.minecraft.va_ptrack.config.GetConfig;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.scoreboard.ScoreboardManager;

public class VA_ptrack extends JavaPlugin {

    // Self reference
    public static VA_ptrack plugin;

    /**
     * Null means no timer is running. startTrackTask and stopTrackTask read and write this field
     * to keep at most one timer.
     */
    private static BukkitTask trackTask = null;
    /**
     * Set true only as the last step of onEnable, and onDisable stops the task only when it is
     * set.
     */
    private static boolean enabled = false;
    private Cmdexecutor cmdExecutor;
    public static void startTrackTask() {
        if (trackTask == null) {
            // Runs off the main thread, first after 5 ticks and then every 10. Each run only
            // queues the real update with scheduleTrackingUpdate, which runs on the main thread.
            trackTask = plugin.getServer().getScheduler().runTaskTimerAsynchronously(plugin, new Runnable(){

                @Override
                public void run() {
                    Cmdexecutor.scheduleTrackingUpdate();
                }

            }, 5L, 10L);
        }
    }
    /**
     * Nulling the handle after cancel lets a later startTrackTask create a fresh timer.
     */
    public static void stopTrackTask() {
        if (trackTask != null) {
            trackTask.cancel();
            trackTask = null;
        }
    }

    public static ScoreboardManager scoreboardManager = null;
    public static boolean useScoreboard = false;

    // When plugin is enabled
    public void onEnable() {

        // Create Instance Reference
        plugin = this;
        // Both are reset so that startTrackTask sees no timer and enabled stays false until setup
        // has finished.
        enabled = false;
        trackTask = null;
        // Defaults must be in place before GetConfig reads the values.
        Config.setDefaults();
        GetConfig.getValues();
        // The boolean result is ignored, because the static permission field records the choice
        // that hasAccess reads.
        setupPermissions();
        useScoreboard = GetConfig.isScoreboard();
        if (useScoreboard) {
            try {
                // Probes for the scoreboard API by name. If it is absent, the HUD falls back to
                // chat messages.
                Class.forName("org.bukkit.scoreboard.ScoreboardManager");
            } catch (ClassNotFoundException e) {
                useScoreboard = false;
                Util.consoleMessage("\u001b[33m[Ptrack] Not using ScoreBoard");
            }
            if (useScoreboard == true) {
                VA_ptrack.scoreboardManager = Bukkit.getScoreboardManager();
                Util.consoleMessage("\u001b[32m[Ptrack] Using ScoreBoard for HUD display");
            }
        }
        else {
            useScoreboard = false;
            Util.consoleMessage("\u001b[33m[Ptrack] Not using ScoreBoard");
        }
        plugin.getServer().getPluginManager().registerEvents(new Confirm(), this);
        this.cmdExecutor = new Cmdexecutor();
        this.getCommand("ptrack").setExecutor(this.cmdExecutor);

        // Initialise cache.
        Pcache.init();

        enabled = true;
    }

    // Get Permission instance from vault plugin.
    private static Permission permission = null;
    /**
     * Returns true only when a Vault Permission provider is found. Otherwise permission stays null
     * and hasAccess uses Bukkit's own checks.
     */
    private boolean setupPermissions()
    {
        try {
            // The class is looked up by name first, so a server without Vault shows up as a caught
            // exception before Permission.class is used in the service lookup.
            Class.forName("net.milkbowl.vault.permission.Permission");
        } catch (ClassNotFoundException e) {
            permission = null;
            Util.consoleMessage("\u001b[33m[Ptrack] Using Bukkit for permissions.");
            return false;
        }
        RegisteredServiceProvider<Permission> rsp = getServer().getServicesManager().getRegistration(Permission.class);
        // Vault on the classpath but no provider registered: Bukkit permissions, as without Vault.
        if (rsp == null) {
            permission = null;
            Util.consoleMessage("\u001b[33m[Ptrack] Using Bukkit for permissions.");
            return false;
        }
        permission = rsp.getProvider();
        Util.consoleMessage("\u001b[32m[Ptrack] Using Vault for permissions hook.");
        return true;
    }

    // Check to see if player has access to /ptrack command.
    public static boolean hasAccess(Player player) {
        // Checks run in this order and stop at the first grant: the config's no-perms switch, op
        // status, ptrack.admin, ptrack.ptrack, and then the custom permission.
        if (GetConfig.isNoPerms()) {
            // Everyone has access
            return true;
        }
        if (player.isOp()) {
            // Ops have access
            return true;
        }
        // Use Vault when available, otherwise Bukkit permissions
        if (permission != null) {
            if (permission.has(player, "ptrack.admin")) {
                return true;
            }
            if (permission.has(player, "ptrack.ptrack")) {
                return true;
            }
            // An empty custom permission in the config means none is set, so it is skipped.
            if (!(GetConfig.getCustomPerm().isEmpty())) {
                if (permission.has(player, GetConfig.getCustomPerm())) {
                    return true;
                }
            }
        } else {
            if (player.hasPermission("ptrack.admin")) {
                return true;
            }
            if (player.hasPermission("ptrack.ptrack")) {
                return true;
            }
            if (!(GetConfig.getCustomPerm().isEmpty())) {
                if (player.hasPermission(GetConfig.getCustomPerm())) {
                    return true;
                }
            }
        }
        return false;
    }

    // When plugin is disabled.
    public void onDisable() {
        // Only cancels the timer when onEnable has finished.
        if (enabled) {
            stopTrackTask();
        }
    }

} //classEnd
