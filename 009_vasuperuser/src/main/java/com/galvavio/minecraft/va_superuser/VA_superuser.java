package com.galvavio.minecraft.va_superuser;

import com.galvavio.minecraft.va_superuser.commands.Cmdexecutor;
import com.galvavio.minecraft.va_superuser.common.Util;
import com.galvavio.minecraft.va_superuser.config.Config;
import com.galvavio.minecraft.va_superuser.config.GetConfig;
import com.galvavio.minecraft.va_superuser.listeners.PListener;
import com.galvavio.minecraft.va_superuser.listeners.Prespond;
import com.galvavio.minecraft.va_superuser.mysql.Pcache;
import com.galvavio.minecraft.va_superuser.mysql.Playerdb;

import de.diddiz.LogBlock.LogBlock;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.scoreboard.ScoreboardManager;

/*
 VA_superuser plugin.
 */
public class VA_superuser extends JavaPlugin {

    public static VA_superuser plugin;  // Reference to the hookable plugin
    public static LogBlock logBlockApi = null; // Hookable LogBlock
    private static BukkitTask heartbeatTask = null; // track database heartbeat process
    public static boolean apiHooked = false; // set to TRUE when external API's are found
    private static boolean enabled = false; // set to TRUE when correctly configured

    // Setup the timed heartbeat routine
    private static void startHeartbeat() {
        if (heartbeatTask == null) {
            long heartbeat = 10; // repeat interval in ticks
            long start_delay = 60; // start delay in ticks
            // Runs off the main server thread, so anything the heartbeat calls must not touch the
            // world or players without scheduling back onto the main thread. Interval 10 ticks is
            // about half a second at 20 ticks per second; the first run waits 60 ticks, about 3
            // seconds.
            heartbeatTask = plugin.getServer().getScheduler().runTaskTimerAsynchronously(plugin, new Runnable() {
                @Override
                public void run() {
                    Cmdexecutor.updateTracker();

                    // update mysql periodically
                    int interval = Util.nowSeconds() - lastUpdate;
                    // Compares against lastUpdate, which starts at 0, so the first heartbeat after
                    // enable always passes this test and the database calls run at once. After
                    // that they run only when more than 3 units of Util.nowSeconds have passed since
                    // the last run.
                    if (interval > 3) {
                        Playerdb.syncPlayers();
                        Playerdb.refreshPlayers();
                        // Re-read after the calls rather than reusing the earlier reading, so time
                        // spent in the two database calls is not counted toward the next interval.
                        lastUpdate = Util.nowSeconds();
                    }
                }
            }, start_delay, heartbeat);
        }
    }
    private static int lastUpdate = 0;

    private static void stopHeartbeat() {
        if (heartbeatTask != null) {
            heartbeatTask.cancel();
            heartbeatTask = null;
        }
    }
    /////////////////////////////////////////////
    // Setup scheduled repeating tasks to prompt users for login/password.
    private static HashMap<String, Integer> repeatingTasks = null;

    public static void schedulePrompt(final Player player, final String prompt) {
        // Keys are lower-cased and trimmed so that one player has one entry whatever the case of
        // the name.
        final String splayer = player.getName().toLowerCase().trim();
        // Cancels any prompt already running for this player first; without this a second call
        // would leave the old task repeating with no map entry to cancel it by.
        cancelPrompt(splayer);
        int task = plugin.getServer().getScheduler().scheduleSyncRepeatingTask(plugin, new Runnable() {
            @Override
            public void run() {
                // The task holds the Player object for its whole life, so it checks for a logout
                // on every run and removes itself once the player is gone.
                if (player != null && player.isOnline()) {
                    Util.sendMessage(player, prompt);
                } else {
                    cancelPrompt(splayer);
                }
            }
        }, 3 * 20L, 5 * 20L); // (start, repeat intervals) in ticks
        // Created lazily in case this is called before onEnable has set up the map.
        if (repeatingTasks == null) {
            repeatingTasks = new HashMap<String, Integer>(); //playername as key, taskid as value
        }
        repeatingTasks.put(splayer, task);
    }

    public static void cancelPrompt(String splayer) {
        if (repeatingTasks != null && !repeatingTasks.isEmpty()) {
            if (repeatingTasks.containsKey(splayer)) {
                int task = repeatingTasks.get(splayer);
                // Skips cancelling negative ids, the value Bukkit returns when a repeating task
                // could not be scheduled; the entry is still removed.
                if (task >= 0) {
                    plugin.getServer().getScheduler().cancelTask(task);
                }
                repeatingTasks.remove(splayer);
            }
        }
    }

    public static void cancelAllPrompts() {
        // Assumes repeatingTasks is not null; onEnable creates the map before anything else that
        // uses it.
        Set<Map.Entry<String, Integer>> set = repeatingTasks.entrySet();
        Iterator<Map.Entry<String, Integer>> i = set.iterator();
        while (i.hasNext()) {
            Map.Entry<String, Integer> me = i.next();
            if (me.getValue() >= 0) {
                plugin.getServer().getScheduler().cancelTask(me.getValue());
            }
            // Removes through the iterator, so the map can be emptied while it is being walked.
            i.remove();
        }
    }
    ///////////////////
    // Setup Scoreboard, check to see if available 
    public static ScoreboardManager scoreboardManager = null;
    public static boolean useScoreboard = false;
    /////////////////////////////////////////////////////
    // HOOK COMMANDS - call command classes

    private Cmdexecutor commandExecutor;

    @Override
    public void onEnable() {
        plugin = this; // set the API
        // Cleared on every enable, so startHeartbeat schedules a fresh task after a reload.
        heartbeatTask = null;

        // set up and read the configuration
        Config.setDefaults();
        GetConfig.getValues();

        // The map is replaced on each enable, so entries from an earlier run are dropped without
        // being cancelled.
        repeatingTasks = new HashMap<String, Integer>(); // Setup prompt task tracking
        // make sure scoreboard is available
        useScoreboard = GetConfig.isScoreboardEnabled();
        // When the config turns the scoreboard off, scoreboardManager keeps its last value and
        // only useScoreboard is cleared.
        if (useScoreboard) {
            // check out bukkit capability to see if its available
            try {
                // Sanity check: Is the scoreboard manager available?
                Class.forName("org.bukkit.scoreboard.ScoreboardManager");
            } catch (ClassNotFoundException e) {
                useScoreboard = false;
                Util.logMessage("\u001b[33m[SU] Not using ScoreBoard");
            }
            if (useScoreboard) {
                scoreboardManager = Bukkit.getScoreboardManager();
                Util.logMessage("\u001b[32m[SU] Using ScoreBoard for HUD display");
            }
        } else {
            Util.logMessage("\u001b[33m[SU] Not using ScoreBoard");
        }
        // check for MySQL config in plugin directory
        if (GetConfig.isMysqlEnabled() && Playerdb.isDriverLoaded()) {
            // make sure this database exists on the MySQl host
            if (Playerdb.databaseExists()) {
                Util.logMessage("\u001b[32m[SU] Found MySQL Database: " + GetConfig.getMysqlDatabase()
                        + " on host: " + GetConfig.getMysqlServer());
                // make sure the MySQL va_superuser table is there
                if (Playerdb.tableExists()) {
                    Util.logMessage("\u001b[32m[SU] MySQL Table: va_superuser found and connected.");
                } else {
                    Util.logMessage("\u001b[33m[SU] Creating new MySQL Table....");
                    if (Playerdb.createTable()) {
                        Util.logMessage("\u001b[32m[SU] MySQL Table created.");
                        // Seeds a console row for a newly created table, with super set to false
                        // and group guest.
                        Playerdb.addPlayer("console");
                        Playerdb.setValue("console", "super", "false");
                        Playerdb.setValue("console", "pgroup", "guest");
                    } else {
                        Util.logMessage("\u001b[31m[SU] Problem creating new MySQL Table. Aborted.");
                        // Every failure path leaves enabled false, so onDisable then only stops
                        // the heartbeat, skipping the prompts and Playerdb.markAllOffline.
                        enabled = false;
                        return;
                    }
                }

                Playerdb.markAllOffline();
                // kick off the heartbeat process
                startHeartbeat();
                // make sure the API's are hooked up
                Util.initPermissionManager(); //PEX

                // PermissionsEx and LogBlock are both required; setup stops without registering
                // the listener or the commands if either is missing.
                if (Util.permissionManager == null) {
                    Util.logMessage("\u001b[33m[SU] PermissionEx PEX not found.  Aborted.");
                    enabled = false;
                    return;// sorry cannot boot without pex
                }
                Util.logMessage("\u001b[32m[SU] PermissionEx PEX found, api hooked.");

                apiHooked = false;
                PluginManager pm = getServer().getPluginManager();
                Plugin logBlock = pm.getPlugin("LogBlock");
                if (logBlock != null) {
                    Util.logMessage("\u001b[32m[SU] LogBlock found, api hooked.");
                    logBlockApi = (LogBlock) logBlock;
                    apiHooked = true;
                } else {
                    Util.logMessage("\u001b[33m[SU] LogBlock not found.  Aborted.");
                    enabled = false;
                    return; // Sorry the other plugins are required
                }

                // register our indepth listener class
                plugin.getServer().getPluginManager().registerEvents(new PListener(this), this);

                // mapping this plugin to allow inital execution through commands
                commandExecutor = new Cmdexecutor(this);

                // assign command executor to watch for these command tags
                getCommand("reset").setExecutor(commandExecutor);
                // Each name must be declared in plugin.yml, or getCommand returns null and this
                // line throws.
                getCommand("login").setExecutor(commandExecutor);
                getCommand("register").setExecutor(commandExecutor);
                getCommand("password").setExecutor(commandExecutor);
                getCommand("rank").setExecutor(commandExecutor);
                getCommand("permit").setExecutor(commandExecutor);
                getCommand("goto").setExecutor(commandExecutor);
                getCommand("get").setExecutor(commandExecutor);
                getCommand("getall").setExecutor(commandExecutor);
                getCommand("track").setExecutor(commandExecutor);
                getCommand("va_undo").setExecutor(commandExecutor);
                getCommand("va_redo").setExecutor(commandExecutor);
                getCommand("va_reload").setExecutor(commandExecutor);
                getCommand("va_jail").setExecutor(commandExecutor);
                getCommand("va_guest").setExecutor(commandExecutor);
                getCommand("va_setjail").setExecutor(commandExecutor);
                getCommand("va_setguest").setExecutor(commandExecutor);
                getCommand("va_setspawn").setExecutor(commandExecutor);
                getCommand("va_update").setExecutor(commandExecutor);
                Pcache.init();
                Prespond.warningLimit = 10;
                Playerdb.firstRun = false;
                // finished too
                enabled = true;

            } else {
                Util.logMessage("\u001b[31m[SU] MySQL Table: " + GetConfig.getMysqlDatabase()
                        + " does not exist on host: " + GetConfig.getMysqlServer() + " Aborted.");
                enabled = false;
                return; //Sorry cannot connect to this database                 
            }

        } else { //cannot locate config
            Util.logMessage("\u001b[33m[SU] Please configue MySQL in va_superuser directory.  Aborted.");
            enabled = false;
            return; // sorry config not found
        }

    }

    @Override
    public void onDisable() {
        if (enabled) {
            // The heartbeat is stopped before the prompts are cancelled and Playerdb.markAllOffline is
            // called.
            stopHeartbeat();
            cancelAllPrompts();
            Playerdb.markAllOffline();
        } else {
            // An aborted enable may have started the heartbeat.
            stopHeartbeat();
        }
    }
}
