/*
 * Starts the plugin: it loads config, requires a MySQL database and table, PermissionEx and
 * LogBlock, then registers the listener, the response handler and one command executor shared by
 * every command. Any failed check logs a message, leaves started false and returns before
 * listeners or commands are registered. Static fields give other classes the plugin instance, the
 * LogBlock handle, the scoreboard flag and manager, and the started state. An async heartbeat
 * updates the tracker on each run and syncs Playerdb every few seconds. Repeating per-player
 * prompts live in sessionTasks, keyed by lowercased trimmed name, and onDisable cancels them after
 * a full start.
 */
package com.galvavio.minecraft.va_superuser;

import com.galvavio.minecraft.va_superuser.commands.Cmdexecutor;
import com.galvavio.minecraft.va_superuser.common.AnsiColor;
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

public class VA_superuser extends JavaPlugin {

		public static VA_superuser plugin;
		public static LogBlock logBlock = null;

		@Override
		public void onEnable() {
				// Must be assigned first, because Config.setDefaults and GetConfig.getValues reach
				// the config through VA_superuser.plugin.
				plugin = this;
				heartbeatTask = null;

				// Defaults are written and saved before GetConfig.getValues reads them, so a key
				// missing from the file reads as its default.
				Config.setDefaults();
				GetConfig.getValues();

				// A fresh map on each enable, so cancelAllPrompts in onDisable finds a map once
				// started is true.
				sessionTasks = new HashMap<String, Integer>();

				useScoreboard = GetConfig.isScoreboardEnabled();
				if(useScoreboard) {
						try {
								// Probes whether the server API has the scoreboard classes; if
								// not, the plugin falls back to not using a scoreboard.
								Class.forName("org.bukkit.scoreboard.ScoreboardManager");
						} catch (ClassNotFoundException e) {
								useScoreboard = false;
								Util.logMessage(AnsiColor.YELLOW + "[SU] Not using ScoreBoard");
						}
						if(useScoreboard) {
								scoreboardManager = Bukkit.getScoreboardManager();
								Util.logMessage(AnsiColor.GREEN + "[SU] Using ScoreBoard for HUD display");
						}
				} else {
						Util.logMessage(AnsiColor.YELLOW + "[SU] Not using ScoreBoard");
				}

				// Everything that follows needs MySQL enabled in config and a loaded driver;
				// otherwise the final else branch aborts.
				if(GetConfig.isMysqlEnabled() && Playerdb.isDriverLoaded()) {
						if (Playerdb.databaseExists()) {
								Util.logMessage(AnsiColor.GREEN + "[SU] Found MySQL Database: " + GetConfig.getMysqlDatabase() + " on host: " + GetConfig.getMysqlServer());
								if(Playerdb.tableExists()) {
										Util.logMessage(AnsiColor.GREEN + "[SU] MySQL Table: va_superuser found and connected.");
								} else {
										Util.logMessage(AnsiColor.YELLOW + "[SU] Creating new MySQL Table....");
										if(Playerdb.createTable()) {
												Util.logMessage(AnsiColor.GREEN + "[SU] MySQL Table created.");
												// Add defaults for console
												Playerdb.addPlayer("console");
												Playerdb.setValue("console", "super", "false");
												Playerdb.setValue("console", "pgroup", "guest");
										} else {
												Util.logMessage(AnsiColor.BOLD_RED + "[SU] Problem creating new MySQL Table. Aborted.");
												started = false;
												return;
										}
								}
						} else {
										Util.logMessage(AnsiColor.BOLD_RED + "[SU] MySQL Table: " + GetConfig.getMysqlDatabase() + " does not exist on host: " + GetConfig.getMysqlServer() + " Aborted.");
										started = false;
										return;
						}
						Playerdb.markAllOffline();

						// Start heartbeat task
						startHeartbeat();

						// Hook PermissionEx
						Util.initPermissionManager();
						if(Util.permissionManager == null) {
								Util.logMessage(AnsiColor.YELLOW + "[SU] PermissionEx PEX not found.  Aborted.");
								started = false;
								return;
						} else {
								Util.logMessage(AnsiColor.GREEN + "[SU] PermissionEx PEX found, api hooked.");
						}

						logBlockHooked = false;
						PluginManager pm = getServer().getPluginManager();
						// This local shadows the static logBlock field, which is why the
						// assignment below names VA_superuser.logBlock explicitly.
						Plugin logBlock = pm.getPlugin("LogBlock");
						if (logBlock != null) {
								Util.logMessage(AnsiColor.GREEN + "[SU] LogBlock found, api hooked.");
								VA_superuser.logBlock = (LogBlock) logBlock;
								logBlockHooked = true;
						} else {
								Util.logMessage(AnsiColor.YELLOW + "[SU] LogBlock not found.  Aborted.");
								started = false;
								return; // Don't go any farther
						}

				} else {
						Util.logMessage(AnsiColor.YELLOW + "[SU] Please configue MySQL in va_superuser directory.  Aborted.");
						started = false;
						return;
				}

				// Reached only when every check above passed.
				plugin.getServer().getPluginManager().registerEvents(new PListener(this), this);
				new Prespond(this);

				cmdExecutor = new Cmdexecutor(this);
				getCommand("reset").setExecutor(cmdExecutor);
				getCommand("login").setExecutor(cmdExecutor);
				getCommand("register").setExecutor(cmdExecutor);
				getCommand("password").setExecutor(cmdExecutor);
				getCommand("rank").setExecutor(cmdExecutor);
				getCommand("permit").setExecutor(cmdExecutor);
				getCommand("goto").setExecutor(cmdExecutor);
				getCommand("get").setExecutor(cmdExecutor);
				getCommand("getall").setExecutor(cmdExecutor);
				getCommand("track").setExecutor(cmdExecutor);
				getCommand("va_undo").setExecutor(cmdExecutor);
				getCommand("va_redo").setExecutor(cmdExecutor);
				getCommand("va_reload").setExecutor(cmdExecutor);
				getCommand("va_jail").setExecutor(cmdExecutor);
				getCommand("va_guest").setExecutor(cmdExecutor);
				getCommand("va_setjail").setExecutor(cmdExecutor);
				getCommand("va_setguest").setExecutor(cmdExecutor);
				getCommand("va_setspawn").setExecutor(cmdExecutor);
				getCommand("va_update").setExecutor(cmdExecutor);

				Pcache.init();

				// Prespond.warningLimit is set here on every enable.
				Prespond.warningLimit = 10;
				
				// started is set last; onDisable uses it to choose full cleanup over just stopping
				// the heartbeat.
				Playerdb.firstRun = false;
				started = true;
		}

		private Cmdexecutor cmdExecutor;

		@Override
		public void onDisable() {
				// Cleanup only after a complete onEnable, because the prompt map may not exist
				// otherwise; an aborted one may have started the heartbeat, which stops either way.
				if(started) {
						stopHeartbeat();
						cancelAllPrompts();
						Playerdb.markAllOffline();
				} else {
						stopHeartbeat();
				}
		}

		/**
		 * Null means no heartbeat is running; startHeartbeat does nothing while it is non-null, so
		 * repeated calls never start a second timer.
		 */
		private static BukkitTask heartbeatTask = null;

		public static boolean logBlockHooked = false;

		private static void startHeartbeat() {
				if (heartbeatTask == null) {
						// Bukkit times are in ticks, nominally 20 per second: a period of 10 ticks
						// is about 0.5 s, and a start delay of 60 ticks is about 3 s.
						long heartbeat = 10L;
						long start_delay = heartbeat * 6;
						// Runs asynchronously, so the tracker update and Playerdb calls run off
						// the main server thread.
						heartbeatTask = plugin.getServer().getScheduler().runTaskTimerAsynchronously(plugin, new Runnable() {

								@Override
								public void run() {
										Cmdexecutor.updateTracker();
										// Example: lastSync 100 and nowSeconds 103 give 3, so no
										// sync; at 104 the gap is 4 and a sync runs.
										int interval = Util.nowSeconds() - lastSync;
										// Playerdb is synced once Util.nowSeconds() has advanced
										// by more than 3 since the last sync; every other tick
										// only calls Cmdexecutor.updateTracker().
										if (interval > 3) {   // Periodic Playerdb sync/refresh cycle
												Playerdb.syncPlayers();
												Playerdb.refreshPlayers();
												// Taken after the sync finishes, so the next gap
												// counts from its end rather than its start.
												lastSync = Util.nowSeconds();
										}
								}
						}, start_delay, heartbeat);
				}
		}

		private static int lastSync = 0;

		private static void stopHeartbeat() {
				if (heartbeatTask != null) {
						heartbeatTask.cancel();
						heartbeatTask = null;
				}
		}

		/**
		 * Maps a lowercased, trimmed player name to the id of that player's repeating prompt task.
		 */
		private static HashMap<String, Integer> sessionTasks = null;

		/**
		 * Any earlier prompt for the same name is cancelled first, so a player has at most one.
		 * The first message comes after 60 ticks (about 3 s), then one every 100 ticks (about 5
		 * s).
		 */
		public static void schedulePrompt(final Player player, final String prompt) {  // Repeats the prompt to the player until cancelled or the player goes offline.
				final String splayer = player.getName().toLowerCase().trim();
				cancelPrompt(splayer);
				int task = plugin.getServer().getScheduler().scheduleSyncRepeatingTask(plugin, new Runnable() {

						@Override
						public void run() {
								if (player != null && player.isOnline()) {
										Util.sendMessage(player, prompt);
								} else {
										// The task removes itself once the player is offline.
										cancelPrompt(splayer);
								}
						}
				}, 60, 100);
				// Created lazily as well, for calls made before onEnable has built the map.
				if (sessionTasks == null) {
						sessionTasks = new HashMap<String, Integer>();
				}
				sessionTasks.put(splayer, task);
				return;
		}

		public static void cancelPrompt(String splayer) {
				// The key must be in the same lowercased, trimmed form that schedulePrompt stores.
				if (sessionTasks != null && !sessionTasks.isEmpty() && sessionTasks.containsKey(splayer)) {
						int task = sessionTasks.get(splayer).intValue();
						// Bukkit returns -1 when a task could not be scheduled, so only
						// non-negative ids are cancelled.
						if (task >= 0) {
								plugin.getServer().getScheduler().cancelTask(task);
						}
						sessionTasks.remove(splayer);
				}
				return;
		}

		public static void cancelAllPrompts() {
				// No null check; this relies on onEnable having built the map, which is why
				// onDisable calls it only when started is true.
				Set<Map.Entry<String, Integer>> set = sessionTasks.entrySet();
				Iterator<Map.Entry<String, Integer>> i = set.iterator();
				while (i.hasNext()) {
						Map.Entry<String, Integer> me = i.next();
						if (me.getValue().intValue() >= 0) {
								plugin.getServer().getScheduler().cancelTask(me.getValue().intValue());
						}
						// Removing through the iterator lets the map be emptied during iteration
						// without a ConcurrentModificationException.
						i.remove();
				}
				return;
		}
		public static boolean useScoreboard = false;
		/**
		 * Assigned only when useScoreboard stays true through the class probe in onEnable.
		 */
		public static ScoreboardManager scoreboardManager = null;
		public static boolean started = false;
}
