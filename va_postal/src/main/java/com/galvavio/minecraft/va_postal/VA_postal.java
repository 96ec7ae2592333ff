/*
 * Runs a postal service for a Bukkit server, using Citizens NPCs, and keeps almost all of its
 * runtime state in public static fields that other classes read and write. onEnable checks for
 * Citizens, loads config, hooks the optional scoreboard, Vault, Dynmap, Towny and WorldGuard,
 * registers a listener and the commands, and may start the service. startService sizes the
 * per-slot arrays and starts a repeating dispatcher task, which calls dispatch on every period.
 * dispatch runs a watchdog, schedules queue work and calls processQueue, which picks an office and
 * calls routeToOffice to move the central NPC there. dispatch then calls tryRoutePing, which
 * checks one NPC per call. Stopping and restarting go through delayed scheduler tasks and the
 * shared stopping flag.
 */
package com.galvavio.minecraft.va_postal;

import com.palmergames.bukkit.towny.Towny;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.galvavio.minecraft.va_postal.booknote.ChestManip;
import com.galvavio.minecraft.va_postal.commands.Cmdexecutor;
import com.galvavio.minecraft.va_postal.commands.P_Towny;
import com.galvavio.minecraft.va_postal.common.P_Citizens;
import com.galvavio.minecraft.va_postal.common.P_Dynmap;
import com.galvavio.minecraft.va_postal.common.Util;
import com.galvavio.minecraft.va_postal.config.Config;
import com.galvavio.minecraft.va_postal.config.GetConfig;
import com.galvavio.minecraft.va_postal.config.Towny_init;
import com.galvavio.minecraft.va_postal.listeners.CitizensListener;
import com.galvavio.minecraft.va_postal.listeners.PListener;

import net.citizensnpcs.api.CitizensAPI;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.block.BlockState;
import org.bukkit.configuration.Configuration;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDamageEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;
import org.dynmap.DynmapAPI;
import org.dynmap.markers.CircleMarker;
import org.dynmap.markers.Marker;
import org.dynmap.markers.MarkerAPI;
import org.dynmap.markers.MarkerIcon;
import org.dynmap.markers.MarkerSet;
import org.dynmap.markers.PolyLineMarker;

/**
 * Nearly every method is static synchronized on this class. The async timer thread and the
 * main-thread delayed tasks therefore take turns on one lock while they share the static fields
 * below.
 */
public class VA_postal extends JavaPlugin {
	
	/**
	 * Assigned in onEnable only after the Citizens class check passes. If Citizens is absent it
	 * stays null, and nothing in the plugin that schedules tasks through it runs.
	 */
	public static VA_postal plugin;
	/**
	 * Read only after Config.addDefaults has run, so the defaults are already in place when
	 * GetConfig reads its switches.
	 */
	public static Configuration pluginConfig = null;
	private Cmdexecutor commandExecutor;
	
	// Show HUD
	public static Player watchedPlayer = null;
	/**
	 * -1 means no player is watched. watchPlayer sets it to Util.currentSeconds() and the delayed
	 * unwatch resets it to -1.
	 */
	public static int watchedPlayerSince = -1;
	public static String editRouteTown = "";
	public static String editRouteAddress = "";
	public static String nullText7 = "null";
	public static String nullText8 = "null";
	/**
	 * True from the moment watchPlayer(false, ...) is called until the unwatch task runs 10 ticks
	 * later.
	 */
	public static boolean watchedPlayerEnding = false;
	public static boolean flag10 = false;
	public static ItemStack[] savedItems = null; 
	/**
	 * Set only when setupScoreboard keeps useScoreboard true, so it is null whenever the HUD
	 * scoreboard is off.
	 */
	public static ScoreboardManager scoreboardManager = null;
	public static boolean useScoreboard = false;
	public static Scoreboard scoreboard;
    public static Objective objective;
	public static Score score16;
	public static Score score17;
	public static Score score18;
	public static Score score19;
	
	// Working Vars	
	public static net.citizensnpcs.api.npc.NPC[] npcs;
	/**
	 * This array, npcs above and every array down to enabled form parallel per-slot tables, all
	 * indexed by the same slot id. allocateArrays replaces them together with length equal to the
	 * office count plus extraSlots, so a fresh slot holds null, 0 or false.
	 */
	public static Inventory[] localChests;
	public static PlayerInventory[] playerInventories;
	public static Inventory[] inventories23;
	public static Player[] npcPlayers;
	public static String[] strings25;
	public static String[] spawnStrings;
	public static String[] strings27;
	public static String[] strings28;
	public static boolean[] routeActive;
	public static boolean[] goalActive;
	public static boolean[] goalIdle;
	public static int[] ints32;
	public static int[] ints33;
	public static long[] exceptionTimers;
	/**
	 * Util.currentSeconds() at the NPC's last observed movement. checkNextNpc resets the NPC's
	 * goal when more than 30 seconds pass without a change.
	 */
	public static int[] lastMoveSeconds;
	public static int[] ints36;
	/**
	 * checkNextNpc compares the NPC's current location with this value by squared distance, and
	 * stores the new location whenever the distance is above zero.
	 */
	public static Location[] lastLocations;
	public static Location[] locations38;
	public static boolean[] routeEnded;
	public static net.citizensnpcs.api.ai.Goal[] goals;
	public static net.citizensnpcs.api.ai.Navigator[] navigators;
	public static net.citizensnpcs.api.ai.GoalSelector[] goalSelectors;
	public static net.citizensnpcs.api.ai.GoalController[] goalControllers;
	public static String[] currentWaypoints;
	public static String[] strings45;
	public static String[] targetWaypoints;
	public static Location[] spawnLocations;
	public static Location[] locations48;
	public static Location[] targetLocations;
	public static String[] strings50;
	public static String[] strings51;
	/**
	 * Location strings for Towny lookups. routeToOffice treats the literal text "null" as having
	 * no town location and skips the mayor sync for that slot.
	 */
	public static String[] townLocations;
	/**
	 * When true, scheduleNpcGoal closes the NPC's open inventory before clearing the flag.
	 */
	public static boolean[] inventoryOpen;
	public static double[] targetDistances;
	public static int[] currentIndexes;
	public static int[] targetIndexes;
	public static int[] ints57;
	public static int[] lastWaypointIndexes;
	/**
	 * Picks the direction letter shown in the debug log of scheduleNpcGoal: F when true, R when
	 * false.
	 */
	public static boolean[] forwards;
	public static float[] floats60;
	public static float[] floats61;
	/**
	 * Office name per slot. routeToOffice matches queue entries against it case-insensitively and
	 * ignoring surrounding spaces, and checkNextNpc skips any slot whose name is null.
	 */
	public static String[] officeNames;
	public static String[] addressNames;
	public static String[] queuePairNames;
	public static BlockState[] blockStates;
	public static boolean[] territoryEffects;
	public static boolean[] nearDoor;
	public static boolean[] treasureComplete;
	public static String[] strings69;
	public static boolean[] atAddress;
	public static boolean[] addressComplete;
	/**
	 * Set by scheduleNpcGoal until its delayed task installs the goal. While it is set,
	 * checkNextNpc leaves the slot's goal alone even if the NPC seems stalled.
	 */
	public static boolean[] busy;
	public static boolean[] resetRequested;
	/**
	 * checkNextNpc ignores slots where this is false, so a disabled slot is never respawned or
	 * reset by the watchdog.
	 */
	public static boolean[] enabled;
	
	// Executor
	public static int watchdogDelay = -1;
	/**
	 * Seconds timestamp of the last NPC activity. dispatch restarts the dispatcher once the time
	 * since this value passes the derived watchdog delay.
	 */
	public static int lastNpcActivity = -1;
	public static int routeNpcId = -1;
	public static int usedSlots = 0;
	/**
	 * Set by GetConfig.checkStartBlocked. When true, startService allocates the arrays but starts
	 * nothing, and shutdown skips NPC and Dynmap cleanup.
	 */
	public static boolean startBlocked = false;
	/**
	 * routeToOffice clears this once lastAdminActivity is more than 60 seconds old. It clears
	 * bypassActive after 300 seconds in the same way.
	 */
	public static boolean adminActive = false;
	public static int lastAdminActivity = 0;
	public static boolean bypassActive = false;
	public static int lastBypassActivity = 0;
	public static int int84 = -1;
	public static int int85 = -1;
	// Read by CitizensListener; the four switches are set from config.yml by GetConfig.loadSwitches.
	public static boolean chestProtectionOff = false;
	public static boolean npcInteractEnabled = true;
	public static boolean respawnNpcs = true;
	public static boolean skipChunkUnload = false;
	public static int lastNpcChatTime = 0;
	public static int lastCollisionChatTime = 0;
	public static int mainNpcIndex = 0;
	public static boolean wtrConcurrent = false;
	/**
	 * Taken from GetConfig.npcSpeed() on each startService.
	 */
	public static float speed = 1.0F;
	/**
	 * Queue of office names visited by the central NPC, parallel to queueTimes and queueFlags and
	 * read up to queueSize.
	 */
	public static String[] queueNames;
	public static String[] strings89;
	/**
	 * Seconds timestamp of each entry's last visit, stamped by processQueue. A negative value
	 * marks an entry that the warm-up pass has not visited yet.
	 */
	public static long[] queueTimes;
	/**
	 * When set on the entry chosen next, processQueue skips the central timeout for it. The flag
	 * is cleared as soon as the entry is taken.
	 */
	public static boolean[] queueFlags;
	/**
	 * Loop bound for the queue and for the checkNextNpc cursor. It starts at -1, so the loops do
	 * nothing until the queue is prepared.
	 */
	public static int queueSize = -1;
	/**
	 * Queue index, not office slot, of the entry that routeToOffice last handled.
	 */
	public static int centralIndex = 0;
	/**
	 * Seconds timestamp of the last completed routeToOffice. processQueue waits centralTimeout
	 * seconds after it before taking the next unflagged entry.
	 */
	public static int lastCentralActivity = -1;
	public static int centralTimeout = -1;
	public static net.citizensnpcs.api.npc.NPCRegistry npcRegistry = null;
	/**
	 * Created lazily by routeToOffice through P_Citizens.createNpc when null, then despawned and
	 * respawned at each office it serves.
	 */
	public static net.citizensnpcs.api.npc.NPC centralNpc = null;
	public static Player centralPlayer = null;
	public static String centralLocation = null;
	public static String centralSpawn = null;
	public static String text101 = null;
	/**
	 * Filled by ChestManip.findCentralChest. If it is still null there, routeToOffice stops the
	 * whole dispatcher.
	 */
	public static Inventory  centralChest = null;
	/**
	 * False forces routeToOffice to reconcile inventories once. It is reset by startService and
	 * when the usedSlots match in routeToOffice hits.
	 */
	public static boolean  centralChestReady = false;
	/**
	 * Vault permission provider, or null when Vault or its service is absent, in which case the
	 * plugin logs that Bukkit permissions are used.
	 */
	public static Permission permission = null;
	public static boolean debugEnabled = false;
	public static boolean flag106 = false;
	public static boolean logPostman = false;
	public static boolean  logCentral = false;
	public static boolean flag109 = false;
	public static int value110 = 1;
	public static boolean debugLog = false;
	public static boolean watchdogLog = false;
	public static boolean flag113 = true;
	/**
	 * Timer period in ticks for the dispatcher, read from GetConfig.heartbeatTicks() before
	 * startDispatcher is called.
	 */
	public static long taskPeriod = -1;
	/**
	 * Chooses the async or sync timer in startDispatcher. When true, processQueue and tryRoutePing
	 * push their world work onto the main thread with 20-tick delayed tasks.
	 */
	public static boolean asyncTasks = false;
	public static boolean autoCalibrate = true;
	/**
	 * Stays -1 until the first dispatch tick records the task id. stopDispatcher does nothing
	 * while it is below zero.
	 */
	public static int taskId = -1;
	/**
	 * Every scheduled runnable and loop method checks this first, so clearing it makes any pending
	 * work return at once.
	 */
	public static boolean dispatcherRunning = false;
	public static boolean flag119 = false;
	public static boolean centralPanic  = false;
	public static boolean localPanic  = false;
	/**
	 * Millisecond time of the last NPC check. stopDispatcher sets it to -1, which makes the
	 * elapsed time huge so the first check after a restart runs at once.
	 */
	public static long lastRoutePing = System.currentTimeMillis();
	/**
	 * Round-robin cursor for checkNextNpc, wrapping over 0..queueSize-1.
	 */
	public static int queueIndex = 0;
	public static int counter124  = 0;
	public static int counter125  = 0;
	public static BukkitTask dispatcherTask = null;
	public static net.citizensnpcs.api.npc.NPCRegistry citizensRegistry;
	/**
	 * Spare array entries beyond the office count; startService resets it to 10 before sizing the
	 * arrays.
	 */
	public static int extraSlots = 10;
	
	
	// Misc	
	public static synchronized void startDispatcher(Long delay, Long period, boolean check_status) {
		
		if (check_status == true) {
			if (dispatcherRunning) {
				return;
			}			
		}
		
	    // Set before scheduling, so a check_status call made meanwhile already sees the dispatcher
	    // as running.
	    dispatcherRunning = true;
		
		// On the async timer dispatch runs off the main thread. That is why later steps that touch
		// the world are handed back as sync delayed tasks.
		if (asyncTasks) {
        	// Spawn the WTR with async scheduler
            dispatcherTask = plugin.getServer().getScheduler().runTaskTimerAsynchronously(plugin, new Runnable()
            {
                public void run()
                {
                   dispatch();
                }

            }, delay, period);
			
		} else {
			// Spawn the WTR with sync scheduler
            dispatcherTask = plugin.getServer().getScheduler().runTaskTimer(plugin, new Runnable()
                {
			       public void run()
                   {
                      dispatch();
                   }

			    }, delay, period);
		}		
		
	}
	
	/**
	 * One dispatcher tick, in fixed order: watchdog check, next queue pair, expedites, the central
	 * queue, then one NPC check. Each later step checks dispatcherRunning again, so a restart
	 * started by the watchdog makes the rest of the tick return early.
	 */
	public static void dispatch() {		
		// Also stops ticks that the scheduler has already queued from doing work after
		// stopDispatcher clears the flag.
		if (dispatcherRunning == false) return;

		// Set taskID
		taskId = dispatcherTask.getTaskId();
		
		// Check watchdog, (ticks vs seconds vs postoffices)
		int elapsed_seconds_since_last_npc_aciviy = Util.currentSeconds() - lastNpcActivity;

		// Derives the effective timeout: a base above 40 gets 20 seconds added, and anything else
		// becomes 60. For example, 10 gives 60, 40 gives 60, and 120 gives 140.
		int wd_delay = VA_postal.watchdogDelay;			
		if (wd_delay > 40) {
			wd_delay += 20;
		} else {
			wd_delay = 60;
		}				
		if (elapsed_seconds_since_last_npc_aciviy > wd_delay) {
			// Reset before restarting, so the ticks that still run before the stop takes effect do
			// not trigger the restart again.
			lastNpcActivity = Util.currentSeconds();
			Util.consoleMessage("\u001b[31m[Dispatcher] Activity timeout for job queue.");
			Util.consoleMessage("\u001b[33m[Dispatcher] Re-starting server.");
			restartDispatcher(true);
		}
		
		// Read TaskPoolQueue
		String queue_pair = GetConfig.get_next_queue_task();		
		// The trimmed string "BZY" is skipped. Any other value returned by get_next_queue_task is
		// passed to P_Citizens.scheduleQueuePair.
		if (!"BZY".equals(queue_pair.trim())) {
				P_Citizens.scheduleQueuePair(queue_pair);						 
		}
		
		Cmdexecutor.runExpedites();		
		
		// Process Central Postal Loop
		processQueue();
		
		// Watchdog External NPC Monitor
		tryRoutePing();
		
		return;
	}
	
	/**
	 * Ticks between stopDispatcher and its cleanup task. restartDispatcher waits 20 ticks longer
	 * before starting again.
	 */
	public static long stopDelay = 200;	
	/**
	 * Stays true from a stop until its delayed cleanup finishes. While it is set, further stops
	 * and restarts are ignored, so they cannot overlap the teardown.
	 */
	private static boolean stopping = false;
	
	/**
	 * Does nothing when no dispatch tick has run yet (taskId < 0). In that case stopping is never
	 * set, and a following restart goes straight to the delayed start.
	 */
	public static synchronized void stopDispatcher(boolean quiet) {		
		if (stopping) return;
		
		if (taskId >= 0 ) {				    			
			stopping = true;
			// Cleared first, so every pending runnable and the next timer tick return early during
			// the 200-tick wait before cleanup.
			dispatcherRunning = false;	
			
			// Stop Dynmap
			if (VA_postal.dynmapEnabled) {
				P_Dynmap.removeMarkers();
			}		
			
			if (!quiet)	Util.consoleMessage("\u001b[31m[Stopping VA_postal] \u001b[37mDispatcher stopped." );
			
			// Cleanup runs on the main thread after stopDelay ticks. It cancels the timer, drops
			// the queue arrays, destroys the NPCs, resets the cursors and goals, and only then
			// clears stopping.
			plugin.getServer().getScheduler().scheduleSyncDelayedTask(VA_postal.plugin, new Runnable() {
	            public void run() {										
					if (taskId >= 0 ) {	
						dispatcherTask.cancel();
					    VA_postal.queueNames = null;
					    VA_postal.strings89 = null;
					    VA_postal.queueTimes = null;
					    P_Citizens.destroyNpcs(true);
					    VA_postal.centralIndex = 0;
						// -1 makes the first tryRoutePing after a restart find the interval long
						// past.
						VA_postal.lastRoutePing = -1;
						VA_postal.queueIndex = 0;
						VA_postal.resetNpcGoals();
				    }
					stopping = false;
	            }
	        }, stopDelay);
		}
	}
	
	/**
	 * Tears down the Citizens AI state of every slot: it cancels navigation, drops the goals,
	 * finishes the selectors and clears the controllers. Each array is checked for null, so it is
	 * harmless before allocateArrays has run.
	 */
	public static synchronized void resetNpcGoals() {		
		if (VA_postal.navigators != null) {
			for (int i = 0; i < VA_postal.navigators.length; i++) {			    			 					
				if (VA_postal.navigators[i] != null) VA_postal.navigators[i].cancelNavigation();
			}
		}																
		if (VA_postal.goals != null) {
			for (int i = 0; i < VA_postal.goals.length; i++) {			    			 					
				if (VA_postal.goals[i] != null) VA_postal.goals[i] = null;
			}
		}		
		if (VA_postal.goalSelectors != null) {
			for (int i = 0; i < VA_postal.goalSelectors.length; i++) {			    			 					
				if (VA_postal.goalSelectors[i] != null) VA_postal.goalSelectors[i].finishAndRemove();
			}
		}
		if (VA_postal.goalControllers != null) {
			for (int i = 0; i < VA_postal.goalControllers.length; i++) {			    			 					
				if (VA_postal.goalControllers[i] != null) VA_postal.goalControllers[i].clear();
			}
		}
	}
	
	/**
	 * Brings the service up in order: the arrays first, then the start-block check, town cleanup,
	 * mayor refresh, queue preparation, timing values, the dispatcher and the Dynmap markers. The
	 * abort message is printed even when quiet is true.
	 */
	public static synchronized void startService(boolean quiet) {			
		if (dispatcherRunning) {
			if (!quiet) Util.serviceNotice("\u001b[33mVA_Postal runs already.");
			return;
		}
		VA_postal.flag113 = GetConfig.A0029();
	    VA_postal.extraSlots = 10;
		String[] towns = GetConfig.postOffices();
		if(towns != null && towns.length > 0) {											
			// Example: 5 post offices give arrays of length 15, since extraSlots adds 10 spare
			// entries.
			allocateArrays(towns.length + VA_postal.extraSlots);
												
			GetConfig.checkStartBlocked();
										
			// GetConfig.checkStartBlocked can set startBlocked. In that case the arrays are allocated but
			// nothing is started.
			if (!VA_postal.startBlocked) {
			
				GetConfig.clearTownLocations(towns); 
				towns = null;							
			
				// Get Mayors from Towny if hooked and running and enabled in config.yml
				scheduleRefresh();																
			    
				// Prepare WTRExecutor variables	
				GetConfig.prepareQueue();				
				VA_postal.speed = GetConfig.npcSpeed();
				VA_postal.centralChestReady = false;
				VA_postal.usedSlots = 0;
				// Clearing centralReady makes processQueue run its warm-up pass again, visiting
				// each queued office once before the configured timeouts apply.
				VA_postal.centralReady = false;
				VA_postal.watchdogDelay = 10;
				VA_postal.centralTimeout = 10;
				// The extra 20 seconds push the first timeout-gated central visit further out. The
				// warm-up pass itself does not check this value.
				lastCentralActivity = Util.currentSeconds() + 20;
				VA_postal.lastNpcActivity = Util.currentSeconds();
				// Read before startDispatcher, because the period passed there comes from this
				// field.
				VA_postal.taskPeriod =  GetConfig.heartbeatTicks();
				VA_postal.asyncTasks = GetConfig.isAsync();
				VA_postal.autoCalibrate = GetConfig.autoCalibrate();
																																				
				// Start the dispatcher
			    startDispatcher(100L, VA_postal.taskPeriod, true);
				
				// Start Dynmap
				if (VA_postal.dynmapEnabled) {
					P_Dynmap.initMarkerSet();
				}
				
				if (!quiet)	Util.serviceNotice("\u001b[32mVA_Postal started. \u001b[37m'postal talk'\u001b[32m to see activity.");			
			}
			
		} else {			
			Util.serviceNotice("\u001b[31mVA_Postal start aborted - could not compile town list.");
		}
	}
	
	/**
	 * Stops, then starts again after stopDelay + 20 ticks (220 by default), so startService runs
	 * after the 200-tick cleanup has reset the arrays and NPCs. It is ignored while a stop is
	 * pending.
	 */
	public static synchronized void restartDispatcher(final boolean quiet) {
		if (stopping) return;
		
		stopDispatcher(quiet);
																								
		long delay = stopDelay + 20;
		plugin.getServer().getScheduler().scheduleSyncDelayedTask(VA_postal.plugin, new Runnable() {
            public void run() {
                startService(quiet);
            }
            }, delay);						
	}
	
	/**
	 * Updates mayors 50 ticks later, but only if the dispatcher is still running then.
	 */
	public static synchronized void scheduleRefresh() {
		plugin.getServer().getScheduler().scheduleSyncDelayedTask(VA_postal.plugin, new Runnable() {
            public void run() {			
            	if (dispatcherRunning == false) return;
				GetConfig.updateMayors();
            }
        }, 50L);		
	}
	
	/**
	 * Marks the slot busy at once so the watchdog does not reset it. After delay ticks it installs
	 * goals[id] as the only goal at priority 10 and clears busy. If the dispatcher has stopped or
	 * the slot has no controller by then, busy stays set.
	 */
	public static synchronized void scheduleNpcGoal(final int id, Long delay) {		
		busy[id] = true;						
		resetRequested[id] = false;

		plugin.getServer().getScheduler().scheduleSyncDelayedTask(VA_postal.plugin, new Runnable() {
			public void run() {						
				if (dispatcherRunning == false) return;
				if (VA_postal.goalControllers[id] != null) {	
					String direction = "F";
					if (!VA_postal.forwards[id]) {
						direction = "R";
					} 
					if (debugLog) Util.consoleMessage("\u001b[36m[" + queuePairNames[id] + "] " + "\u001b[37m" + "[" + currentIndexes[id] + "], " + "\u001b[33m" +  VA_postal.officeNames[id] + ", " + VA_postal.addressNames[id] + ", " + "\u001b[32m" + id + ", " +  "\u001b[33m" +  "(" + currentWaypoints[id] + ") "  + "\u001b[32m" + direction);					
					goalActive[id] = true;
					goalIdle[id] = false;
					// Cleared before adding, so the controller holds only this slot's current
					// goal.
					goalControllers[id].clear();					
					goalControllers[id].addGoal(goals[id], 10);										
					if (inventoryOpen[id] == true) {
						try {
							// The entity reference is refreshed before closing. Any exception is
							// swallowed, and the flag is cleared anyway.
							npcPlayers[id] = (Player) npcs[id].getBukkitEntity();					
							npcPlayers[id].closeInventory();
						} catch (Exception e) {}
						inventoryOpen[id] = false;									
					}
					busy[id] = false;
				}
			}
      	}, delay);
		
	}
	
	/**
	 * Starting with a null player does nothing. Each start registers a new PListener. Stopping
	 * sets watchedPlayerEnding and leaves the teardown to the delayed unwatch.
	 */
	public static synchronized void watchPlayer(boolean start, Player player) {
		if (start) {
			if (player != null) {
				watchedPlayer = player;
				VA_postal.watchedPlayerSince = Util.currentSeconds();
				VA_postal.watchedPlayerEnding = false;
				
				// Start Listener
				watchedPlayer.getServer().getPluginManager().registerEvents(new PListener(plugin), VA_postal.plugin);		
			}	
			
		} else {
			VA_postal.watchedPlayerEnding = true;
			unwatchPlayer(player);
		}
	}
	
	/**
	 * Runs 10 ticks later. It unregisters the shared PListener.listener handler from the three block
	 * events that the watch listener receives.
	 */
	public static synchronized void unwatchPlayer(final Player player) {
		plugin.getServer().getScheduler().scheduleSyncDelayedTask(VA_postal.plugin, new Runnable() {
            public void run() {	
				watchedPlayer = null;
			    // Stop Listener
				BlockPlaceEvent.getHandlerList().unregister(PListener.listener);
				BlockBreakEvent.getHandlerList().unregister(PListener.listener);	
				BlockDamageEvent.getHandlerList().unregister(PListener.listener);	
				VA_postal.watchedPlayerSince = -1;
				VA_postal.watchedPlayerEnding = false;					
				// The confirmation is sent only when a player is passed in.
				if (player != null) {
				    Util.sendMessage(player, "&e&oDone.");
				}							
            }
        }, 10L);            
	}
	
	/**
	 * Calls PListener.checkEditor after 1000 ticks, about 50 seconds at the nominal 20 ticks per
	 * second.
	 */
	public static synchronized void scheduleListenerCheck(final String stown, final String saddress) {
		plugin.getServer().getScheduler().scheduleSyncDelayedTask(VA_postal.plugin, new Runnable() {
            public void run() {							
			   	PListener.checkEditor();
            }
        }, 1000L);
	}
	
	/**
	 * Setup order matters: the Citizens check, then config and switches, then the flags that the
	 * hooks read (debug, concurrency, Towny), then the hooks, an optional start, the listener and
	 * the commands. pluginReady turns true only at the end.
	 */
	public void onEnable() {
		pluginReady = false;	
		
		// Don't start unless we have dependencies
		try {
			// If the class is missing, onEnable returns before anything is assigned. pluginReady
			// stays false, so shutdown does nothing either.
			Class.forName("net.citizensnpcs.api.CitizensAPI");
		} catch (ClassNotFoundException e) {
			Util.consoleMessage("[Postal] Citizens2 was not found, aborting....");
			return;
		}
	
		VA_postal.plugin = this;		
		VA_postal.adminActive = false;
		VA_postal.bypassActive = false;
		
		// Boot, creates directories and config file
		Config.addDefaults();
		
		// load the config
		VA_postal.pluginConfig = this.getConfig();
		// Loads the four switches that CitizensListener reads; it needs pluginConfig, which is set
		// just above.
		GetConfig.loadSwitches();
		Cmdexecutor.resetPending();
			
		// Set debug static value from config
		VA_postal.debugEnabled = GetConfig.isDebug();
		VA_postal.value110 = 1;
		
		// Set wtr concurrency static value from config;
		VA_postal.wtrConcurrent = GetConfig.is_wtr_concurrent();
		
		// See is using Towny or not
		VA_postal.townyEnabled = GetConfig.useTowny();
		
		// Import Citizen static registry
		VA_postal.citizensRegistry = CitizensAPI.getNPCRegistry();

        // Wipe any possible NPC citizens we created before, ask them nicely to leave
		P_Citizens.destroyNpcs(true); 
										
		// See if we have ScoreBoard API, enable if enabled in config and found in Server
		setupScoreboard();
		
		// Set up Permissions for later		
		setupPermissions();
	
		// Establish if Dynmap installed and enabled in config.yml
		setupDynmap();
		    
		// Establish if Towny installed and enabled in config.yml
		setupTowny();
		
	    // Establish if WorldGuard installed
		setupWorldGuard();
		
		// Start the Service based on config.yml setting

		if (GetConfig.autostart() ) {
			// At this point taskId is still -1, so the stop half does nothing. startService runs
			// after the usual 220-tick delay.
			restartDispatcher(false);

		}
			
		// Registered whether or not autostart is on, so NPC events are handled once the service is
		// started by command.
		getServer().getPluginManager().registerEvents(new CitizensListener(plugin), plugin);											
		
		// Command Executor Init
		this.commandExecutor = new Cmdexecutor(this);
	     
		// Map Commands		
		getCommand("postal").setExecutor(this.commandExecutor);
		getCommand("addr").setExecutor(this.commandExecutor);						
		getCommand("distr").setExecutor(this.commandExecutor);

		getCommand("att").setExecutor(this.commandExecutor);
		
		getCommand("tlist").setExecutor(this.commandExecutor);
		getCommand("alist").setExecutor(this.commandExecutor);						
		getCommand("plist").setExecutor(this.commandExecutor);
		
		getCommand("gps").setExecutor(this.commandExecutor);
		getCommand("gpsp").setExecutor(this.commandExecutor);								
		
		getCommand("expedite").setExecutor(this.commandExecutor);		
		
		getCommand("setcentral").setExecutor(this.commandExecutor);
		getCommand("gotocentral").setExecutor(this.commandExecutor);
		
		getCommand("setlocal").setExecutor(this.commandExecutor);
		getCommand("gotolocal").setExecutor(this.commandExecutor);
		
		getCommand("setaddr").setExecutor(this.commandExecutor);
		getCommand("gotoaddr").setExecutor(this.commandExecutor);
		getCommand("owneraddr").setExecutor(this.commandExecutor);
		getCommand("ownerlocal").setExecutor(this.commandExecutor);		
		getCommand("setroute").setExecutor(this.commandExecutor);
		getCommand("showroute").setExecutor(this.commandExecutor);
		getCommand("deletelocal").setExecutor(this.commandExecutor);
		getCommand("deleteaddr").setExecutor(this.commandExecutor);				
		getCommand("openlocal").setExecutor(this.commandExecutor);
		getCommand("openaddr").setExecutor(this.commandExecutor);

		getCommand("closelocal").setExecutor(this.commandExecutor);
        getCommand("closeaddr").setExecutor(this.commandExecutor);
		getCommand("package").setExecutor(this.commandExecutor);
		getCommand("accept").setExecutor(this.commandExecutor);
		getCommand("refuse").setExecutor(this.commandExecutor);							
			
		// Flagged as ready for action
		pluginReady = true;		
	}
	
	/**
	 * Guards shutdown, so cleanup happens only after a complete onEnable and at most once per
	 * enable.
	 */
	private static boolean pluginReady = false;
	public static Plugin dynmapPlugin;
	
	public void onDisable() {
		shutdown();
	}
	
	/**
	 * Clears dispatcherRunning first, so pending tasks return early. NPCs and the Dynmap marker
	 * set are removed only when startup was not blocked. The markers also need dynmapHooked and an
	 * enabled Dynmap plugin.
	 */
	public static synchronized void shutdown() {				
		dispatcherRunning = false;
		
		if (pluginReady) {			            
            pluginReady = false;
			if( !startBlocked ) {			
			    P_Citizens.destroyNpcs(true);											
		        
		        // Remove Dynmap traces from map
		        if (VA_postal.dynmapHooked && dynmapPlugin.isEnabled()) {
				    if (VA_postal.markerSet != null) {
				    	markerSet.deleteMarkerSet();
				    	markerSet = null;
				    } 		        
		        }
			}
		}
	}
	
	// Misc Methods
	// These are methods used for the plugin.
	
	// Permissions Manager
		
    private synchronized boolean setupPermissions()
    {
    	
    	// See if main loader class exists to compile using it, then see if can talk to it
    	try {
			// Checked by name first, so Permission.class below is only resolved when Vault's API
			// is on the classpath.
			Class.forName("net.milkbowl.vault.permission.Permission");
		} catch (ClassNotFoundException e) {
	        VA_postal.permission = null;
			Util.consoleMessage("[Postal] Using Bukkit for permissions.");
			return false;
		}
    	
        RegisteredServiceProvider<Permission> rsp = null;
        rsp = getServer().getServicesManager().getRegistration(Permission.class);
        if (rsp == null) {
            VA_postal.permission = null;
            Util.consoleMessage("[Postal] Using Bukkit for permissions.");
            return false;
        }
        // Returns true only when Vault has a registered Permission provider; callers can then use
        // VA_postal.permission.
        VA_postal.permission = rsp.getProvider();

        Util.consoleMessage("[Postal] Using Vault for permissions hook.");
        return true;
    }
    
    // PluginTools
    
	public static boolean dynmapEnabled = false;
	public static boolean dynmapHooked = false;
	public static DynmapAPI dynmapApi;
	public static MarkerAPI markerApi;
	public static MarkerSet markerSet;
	/**
	 * The circle, name and route marker arrays are sized by allocateArrays to the slot count, and
	 * only when Dynmap is enabled.
	 */
	public static CircleMarker[] circleMarkers;
	public static String[] markerNames;
	public static PolyLineMarker[] routeMarkers;
	public static Marker marker;
	public static MarkerIcon markerIcon1;
	public static MarkerIcon markerIcon2;
	public static MarkerIcon markerIcon3;
	public static MarkerIcon markerIcon4;
	public static MarkerIcon markerIcon5;
	public static Marker[] markers;
	public static String[] markerIds;
	public static Marker[] lineMarkers;
	public static String[] strings148;
	public static String[] strings149;
	
	/**
	 * Keeps useScoreboard true only when config asks for it and the ScoreboardManager class
	 * exists. Only then is scoreboardManager fetched.
	 */
	private synchronized void setupScoreboard() {
		
		// See if enabled, if not exit;
		useScoreboard = GetConfig.useScoreboard();
		
		if ( useScoreboard) {
			// See if main class exists, if not disable and exit
			try {
				Class.forName("org.bukkit.scoreboard.ScoreboardManager");
			} catch (ClassNotFoundException e) {
				useScoreboard = false;	
				Util.consoleMessage("[Postal] Not using ScoreBoard");
			}
			
		} else {
			Util.consoleMessage("[Postal] Not using ScoreBoard");
        }
				
				
		if (useScoreboard ) {		
			// Get ScoreBoardManager
			scoreboardManager = Bukkit.getScoreboardManager();
			
			Util.consoleMessage("[Postal] Using ScoreBoard for HUD display");
			
		}
	}

	/**
	 * When enabled in config, looks up the plugin named "dynmap" and casts it to DynmapAPI. It
	 * disables Dynmap use when the plugin is not installed.
	 */
	private synchronized void setupDynmap() {
		dynmapEnabled = false;
		dynmapEnabled = GetConfig.useDynmap();
		if (dynmapEnabled) {		        
		    PluginManager pm = getServer().getPluginManager();
	        dynmapPlugin = pm.getPlugin("dynmap");   
	        if (dynmapPlugin == null) {
	    		Util.consoleMessage("[Postal] Cannot find dynmap, api not hooked.");
	    		dynmapEnabled = false;
	    		return;
	    	} else {
	    		Util.consoleMessage("[Postal] Using Dynmap.");
	       	    dynmapApi = (DynmapAPI) dynmapPlugin; 
	    	}     		    		    		  
		} else {
			Util.consoleMessage("[Postal] Dynmap disabled in 'config.yml'.");
	    }
	}  

	public static boolean townyHooked = false;
	public static boolean townyEnabled = false;
    public static Towny towny;
    
	/**
	 * Counts as hooked only when the Towny plugin is found and scheduling Towny_init, which runs
	 * one tick later, does not return -1.
	 */
	private synchronized void setupTowny() {
        townyHooked = false;
    	if (townyEnabled) {
    		// Establish if Towny installed and enabled    		
    		   		
    		findTowny();
    		if (VA_postal.towny != null && getServer().getScheduler().scheduleSyncDelayedTask(this, new Towny_init(this),1L) != -1) {               
    			Util.consoleMessage("[Postal] Using Towny.");
    			townyHooked = true;
    		} else {
    			Util.consoleMessage("[Postal] Cannot find Towny, api not hooked.");
    			townyHooked = false;
    		}
    	} else {
    		Util.consoleMessage("[Postal] Towny disabled in 'config.yml'.");
    	}
    }

	/**
	 * Leaves VA_postal.towny unchanged when no plugin named Towny is loaded.
	 */
	public synchronized void findTowny() {
	   	PluginManager pm = getServer().getPluginManager();
	    Plugin p = pm.getPlugin("Towny");
	    if (p != null) {
	    	VA_postal.towny = (Towny)p;
	    }
	}
	
	public Towny getTowny() {
		return VA_postal.towny;
	}
	
	public static boolean worldGuardHooked = false;
	public static WorldGuardPlugin worldGuard;
	
	/**
	 * A plugin that is registered as WorldGuard but is not a WorldGuardPlugin is treated the same
	 * as a missing one.
	 */
	private synchronized void setupWorldGuard() {
		worldGuardHooked = false;
		Plugin plugin = getServer().getPluginManager().getPlugin("WorldGuard");	
		if (plugin != null) {			
			if (plugin instanceof WorldGuardPlugin) {
				Util.consoleMessage("[Postal] Using WorldGuard.");
			    worldGuard = (WorldGuardPlugin) plugin;
				worldGuardHooked = true;
			} else {
				Util.consoleMessage("[Postal] Cannot find WorldGuard, api not hooked.");
				worldGuardHooked = false;
			}				
		} else {
			Util.consoleMessage("[Postal] Cannot find WorldGuard, api not hooked.");
			worldGuardHooked = false;    			
		}
	}
	
	/**
	 * Checks at most one NPC per interval of 30000 / npcs.length milliseconds, using integer
	 * division. For example, 15 slots give 2000 ms and 40 slots give 750 ms. In async mode the
	 * check runs on the main thread 20 ticks later.
	 */
	public static synchronized void tryRoutePing() {
		if (dispatcherRunning == false) return;
		
		long elapsed_ms_since_last_route_ping = System.currentTimeMillis() - lastRoutePing;
		
        int npcCount = npcs.length;
		long interval = 30000/ npcCount;
		
		if (elapsed_ms_since_last_route_ping < interval) return;				
		
		if (VA_postal.asyncTasks) { 
			plugin.getServer().getScheduler().scheduleSyncDelayedTask(VA_postal.plugin, new Runnable() {
		        public void run() {	
		        	checkNextNpc();
		        }
		    }, 20L);   
		} else {
			checkNextNpc();
		}
	}
	
	/**
	 * The cursor moves before any check. A disabled, unnamed or goal-less slot returns before
	 * lastRoutePing is reset, so the next dispatch tick goes straight on to the next slot.
	 */
	public static synchronized void checkNextNpc() {
		// Checks the next NPC in turn: respawns it if needed and resets stalled goals
		if (dispatcherRunning == false) return;
		
        // Example with queueSize 15: cursor 13 becomes 14, and cursor 14 wraps to 0.
        if (queueIndex < (queueSize -1  )) {
		    queueIndex = queueIndex + 1;
		} else {
			queueIndex = 0;
		}
			
		final int id = queueIndex;

		if (enabled[id] == false) return;

		if (officeNames[id] == null) return;
		
		if (goals[id] == null) return;
		
		// Respawns at the slot's spawn location. Any failure, including a null NPC reference,
		// restarts the whole dispatcher quietly.
		if (npcs[id] == null || !npcs[id].isSpawned()) {			
			if (watchdogLog) Util.consoleMessage("\u001b[33m[WATCHDOG External NPC] " + VA_postal.officeNames[id] + ", " + VA_postal.addressNames[id] + ", " + currentIndexes[id]);		
			try {
		        npcs[id].spawn(spawnLocations[id]);
		        npcPlayers[id] = (Player) npcs[id].getBukkitEntity();
			} catch (Exception e) {
                Util.consoleMessage("\u001b[31m[WATCHDOG External NPC monitor] Problem Re-Spawning - Restart");
				restartDispatcher(true);
				return;
			}
		}		
		
		int age_seconds = Util.currentSeconds() - lastMoveSeconds[id];
		
		// More than 30 seconds without recorded movement resets the goal. A slot marked busy by
		// scheduleNpcGoal is skipped, and the reset request is flagged first.
		if (age_seconds > 30) {	
			// Reset goals when stalled for long duration - helpful in preventing 'freeze' or non moving
            if (!busy[id]) {
            	resetRequested[id] = true;
            	try {
                    goals[id].reset();
            	} catch ( Exception  e ) {}
		    }
		} 
				
		// Distance moved since then
		double distanced_moved = 0.0;
        
		try {
		   // Any exception, for example a null or other-world location, counts as no movement.
		   distanced_moved = npcPlayers[id].getLocation().distanceSquared(lastLocations[id]); 
		} catch (Exception e) {
			distanced_moved = 0.0;
		}

		// Moved since last check: record time and location
		if (distanced_moved > 0    ) {
			try {
				lastMoveSeconds[id] = Util.currentSeconds();
				lastLocations[id] = npcPlayers[id].getLocation();								
			} catch (Exception e) {}
		}				
		
		// Reset clock
		lastRoutePing = System.currentTimeMillis();							
	}
	
	// Main Loop
	// This is where the hard work begins.
	private static boolean centralReady = false;		
	/**
	 * Picks the next queue entry for the central NPC. In the warm-up pass it takes unvisited
	 * entries in order, with no timeout, and switches to the normal pass when the last entry is
	 * reached. The normal pass takes the entry with the oldest timestamp and waits for the central
	 * timeout unless that entry is flagged.
	 */
	public static synchronized void processQueue() {
		// No reason to check if executor has not started
		if (dispatcherRunning == false) return;
		
		// Queue not set up
		if (queueTimes == null) return;
			
	    // Default choice: the first entry that has a name.
	    int oldest_index = 0;
		
		// Find smallest index with a queuename	    
	    for (int i = 0; i < queueSize; i++) {		    	
	    	if (queueNames[i] != null) {
		    	oldest_index = i;
	    		break;
	    	}
	    }
	    	    
	    // Find out the last position with valid queue names
	    int last_index = 0;    		
	    // Example: queue names [A, null, B, C] give a first index of 0 and a last index of 3.
	    for (int i = 0; i < queueSize; i++) {
    	   if (queueNames[i] != null) {
    		  last_index = i;
    	   }
	    }
	    	    
	    // Special case for central postal run
	    if (centralReady == false) {
	        // Visit every queued office that has not been processed yet
	    	for (int i = 0; i <= last_index; i++) {		    	
	    		if (queueNames[i] != null  ) {  
	    		    if (queueTimes[i] < 0) {		    		   
	    			    oldest_index = i;					
		                break;
	    		    }
	    		}
	    	}	
    		if (oldest_index == last_index) {
	    		centralReady = true;  	
	    		// Now set the integers
	     		VA_postal.watchdogDelay = GetConfig.watchdogSeconds();
    	    	VA_postal.centralTimeout = GetConfig.centralTimeoutSeconds();	    							
	    	}	    			    			    	
	    } else {
	    	// Find oldest queue time after first record
	    	for (int i = 1; i <= last_index; i++) {
	    		if (queueNames[i] != null) {
    		       if (queueTimes[i] < queueTimes[oldest_index]) {
    			       oldest_index = i;
    		       }
    		    }    		
	    	}
	    	
	    	// Only proceed if not already marked and it is time
		    if (!queueFlags[oldest_index]) {
			    int elapsed_seconds_since_last_central_aciviy =  Util.currentSeconds() - lastCentralActivity;
			    				
			    if (elapsed_seconds_since_last_central_aciviy < VA_postal.centralTimeout) {
				    // Don't bother processing queue, not time yet.
				    return;
			    }
		    }
	    }

	    // Stamped before routing, so the next tick sees this entry as freshly visited even if
	    // routing is deferred, returns early or fails.
	    queueTimes[oldest_index] = Util.currentSeconds();	
		queueFlags[oldest_index] = false;		
	            
        // Spawn the Router
        final int index = oldest_index;
        if (asyncTasks) { 
        	// Defer to the main thread when running async
        	plugin.getServer().getScheduler().scheduleSyncDelayedTask(VA_postal.plugin, new Runnable() {
                public void run() {
                    routeToOffice(index);
                }
            }, 20L);       
        } else {
        	routeToOffice(index);
        }
	}
	
	/**
	 * Serves one queue entry. It expires the admin and bypass flags, finds the office slot, makes
	 * sure the central NPC and chest exist, reconciles inventories once, syncs the Towny mayor,
	 * moves the central NPC to the office's spawn point, opens the local chest and exchanges mail.
	 * Only a run that reaches the end updates lastCentralActivity.
	 */
	public static synchronized void routeToOffice(int index) {
		if (dispatcherRunning == false) return;
		
		int elapsed_seconds_since_last_admin_aciviy = Util.currentSeconds() - lastAdminActivity;
		if (elapsed_seconds_since_last_admin_aciviy > 60) {
			adminActive = false;
		}
		int elapsed_seconds_since_last_bypass_aciviy = Util.currentSeconds() - lastBypassActivity;
		if (elapsed_seconds_since_last_bypass_aciviy > 300) {
			bypassActive = false;
		}
		
		if (queueNames[index] == null ) return;
        String found_name = queueNames[index].toLowerCase().trim();
        
        //  Compare to list of OfficeNames - case insensitive
    		
	    int id = -1;
	    // Case-insensitive, trimmed comparison in which the first match wins. The office slot id
	    // found here can differ from the queue index.
	    for (int i = 0; i < queueSize; i++) {	    	
		if (officeNames[i] != null) {
	        String test_name = officeNames[i].toLowerCase().trim();
		    if (found_name.equals(test_name)) {
			    id = i;
				break;
			    }
		    } 
	     }
		    
	    if (id < 0) return;
	    
	    if (officeNames[id] == null) return;
	    
		// Get Official Name of PostOffice from NPCArray
		final String stown = officeNames[id];
				
		// Records the queue index, not the office slot id.
		centralIndex = index;
		
		GetConfig.postmasterAt(stown);
						
		if (logCentral) Util.consoleMessage("\u001b[35mCentral: \u001b[36m" + formatName(stown));						
		
		// Central PostOffice
		centralLocation = GetConfig.get_central_po_location();		
		
		// Central PostOffice NPC - Find or Mark existing use only
		if (centralNpc == null) {		
			P_Citizens.createNpc(centralLocation, false, "PostMaster");
		} 
		
		// Central PostOffice Chest Inventory 
		ChestManip.findCentralChest();	
		
		// Without a central chest the dispatcher is stopped, not restarted, and it stays down
		// until started again.
		if (centralChest == null) {
			Util.consoleMessage("\u001b[31m[Central PO] unable to set central chest inventory.");
			Util.consoleMessage("\u001b[31m[Central PO] Stopping VA_Postal....");
			stopDispatcher(false);
			return;
		}
		
		// usedSlots is compared as slot id + 1, so its reset value 0 never matches a slot.
		// A match forces the central chest to be reconciled again below.
		if (usedSlots - 1 == id) {
			P_Citizens.prepareNpc(1000);
			centralChestReady = false;
		} 	
			 		    	
		if (centralChestReady == false) {
							
		    // Reconcile Inventories now that central is open
		    // CopyInventory
		    boolean result_of_copy = ChestManip.copyInventories();						
								
			if (result_of_copy == false) {	
				// Backup Existing Inventories now that central is open
			    ChestManip.backupInventories();
		    }
			
			// Mark centralChest as initialized
			centralChestReady = true;
		}			
				
		// Checked after createNpc and the chest steps, so a failed NPC creation leads to a quiet
		// restart and not to a null dereference below.
		if (centralNpc == null) {			
			// Rather have them restart.
			Util.consoleMessage("\u001b[31m[WATCHDOG] Detected invalid NPC reference (Central)");
			Util.consoleMessage("\u001b[33m[WATCHDOG] " + formatName(stown));
			restartDispatcher(true);
			return;
		} 
				
		// Recalculate local Chest Reference
		ChestManip.findLocalChest(id);						
						
		// A missing local chest skips only this office. processQueue has already stamped its time,
		// so it waits for its next turn.
		if (localChests[id] == null) {        	
			Util.consoleMessage("\u001b[33m[Central PO] unable to set local chest inventory.");
			Util.consoleMessage("\u001b[33m[Central PO] for post office: " + formatName(stown));
			return;
		}
		
		// Fix Mayer Towny
		if (townyHooked && (townyEnabled)) {						
		    if (!"null".equals(townLocations[id])) {
		    	String sloc = townLocations[id];
		    	Location loc = Util.parseLocation(sloc);
				
		    	P_Towny.logOfficeTown(stown, loc);
		    	String name = P_Towny.mayorAt(loc);
		
		    	// mayorAt returns the sentinels "not_towny" and "not_mayor", or a mayor name.
		    	// "not_towny" changes nothing and "not_mayor" clears an existing owner. A name is
		    	// stored when there is no owner or when it differs from the stored one, ignoring
		    	// case.
		    	if (!name.equals("not_towny")) {
		    		if (name.equals("not_mayor")) {
		    			if (GetConfig.hasOfficeOwner(stown)) {
		    		        GetConfig.clearOfficeOwner(stown);
		    			    Util.consoleMessage("Towny override: mayer removed from:  " + formatName(stown));
		    			}
		    		} else {
		    			if (GetConfig.hasOfficeOwner(stown)) {
		    		        String tname = GetConfig.officeOwner(stown);
		    			    if (!tname.equalsIgnoreCase(name)) {
		    			    	GetConfig.setOfficeOwner(stown, name);
		    			    	Util.consoleMessage("Towny override: New mayer:  " + formatName(stown));		    			    	
		    			    }		    			
		    		    } else {
		    			    GetConfig.setOfficeOwner(stown, name);
		    			    Util.consoleMessage("Towny override: New mayer:  " + formatName(stown));
		    		    } 		    		
		    	    }    	
		        }
		    }
		}
		
		// Move the central NPC to this post office
		centralPlayer = (Player) centralNpc.getBukkitEntity();
	
		// Close withdrawl window
		try {
	    	centralPlayer.closeInventory();
	    } catch (Exception e) {}
		
		// Despawning and spawning again at the slot's spawn string moves the NPC. centralPlayer is
		// read again afterwards so it refers to the entity just spawned.
		centralNpc.despawn();
		Location target = Util.parseLocation(spawnStrings[id]);
		centralNpc.spawn(target);			
		centralPlayer = (Player) centralNpc.getBukkitEntity();	
		
		// Dynmap
		if (VA_postal.dynmapEnabled) {
			P_Dynmap.moveCentralMarker(stown);
		}		
		
		// Open the local chest inventory for the central NPC
		centralPlayer.openInventory(localChests[id]);
		
		ChestManip.exchangeMail(id, stown );
		
	    // Reached only when every earlier step succeeded. processQueue measures the central
	    // timeout from this moment.
	    lastCentralActivity = Util.currentSeconds();
	}
	
	/**
	 * Replaces every per-slot array with a new one of length al, dropping all previous NPC, goal,
	 * chest and route state. The three Dynmap marker arrays are replaced only when Dynmap is
	 * enabled. A negative al throws NegativeArraySizeException.
	 */
	public static synchronized void allocateArrays(int al) {
		VA_postal.queueNames = null;
		VA_postal.strings89 = null;
		VA_postal.queueTimes = null;
		VA_postal.queueFlags = null;
		VA_postal.npcs = null;
		VA_postal.localChests = null;
		VA_postal.playerInventories = null;
		VA_postal.inventories23 = null;
		VA_postal.npcPlayers = null;
		VA_postal.strings25 = null;
		VA_postal.spawnStrings = null;
		VA_postal.strings27 = null;
		VA_postal.strings28 = null;
		VA_postal.routeActive = null;
		VA_postal.goalActive = null;
		VA_postal.goalIdle = null;
		VA_postal.ints32 = null;
		VA_postal.ints33 = null;
		VA_postal.exceptionTimers = null;
		VA_postal.lastMoveSeconds = null;
		VA_postal.ints36 = null;
		VA_postal.lastLocations = null;
		VA_postal.locations38 = null;
		VA_postal.routeEnded = null;
		VA_postal.goals = null;
		VA_postal.navigators = null;
		VA_postal.goalSelectors = null;
		VA_postal.goalControllers = null;
		VA_postal.currentWaypoints = null;
		VA_postal.strings45 = null;
		VA_postal.targetWaypoints = null;
		VA_postal.spawnLocations = null;
		VA_postal.locations48 = null;
		VA_postal.targetLocations = null;
		VA_postal.strings50 = null;
		VA_postal.strings51 = null;
		VA_postal.townLocations = null;
		VA_postal.inventoryOpen = null;
		VA_postal.targetDistances = null;
		VA_postal.currentIndexes = null;
		VA_postal.targetIndexes = null;
		VA_postal.ints57 = null;
		VA_postal.lastWaypointIndexes = null;
		VA_postal.forwards = null;
		VA_postal.floats60 = null;
		VA_postal.floats61 = null;
		VA_postal.officeNames = null;
		VA_postal.addressNames = null;
		VA_postal.queuePairNames = null;
		VA_postal.blockStates = null;
		VA_postal.territoryEffects = null;
		VA_postal.nearDoor = null;
		VA_postal.treasureComplete = null;
		VA_postal.strings69 = null;
		VA_postal.atAddress = null;
		VA_postal.addressComplete = null;
		VA_postal.busy = null;
		VA_postal.resetRequested = null;
		VA_postal.enabled = null;
        
		VA_postal.queueNames = new String[al];
		VA_postal.strings89 = new String[al];
		VA_postal.queueTimes = new long[al];
		VA_postal.queueFlags = new boolean[al];
		VA_postal.npcs = new net.citizensnpcs.api.npc.NPC[al];
		VA_postal.localChests= new Inventory[al];
		VA_postal.playerInventories = new PlayerInventory[al]; 
		VA_postal.inventories23 = new Inventory[al];
		VA_postal.npcPlayers = new Player[al];
		VA_postal.strings25 = new String[al];
		VA_postal.spawnStrings = new String[al];
		VA_postal.strings27 = new String[al];
		VA_postal.strings28 = new String[al];
		VA_postal.routeActive = new boolean[al];
		VA_postal.goalActive = new boolean[al];
		VA_postal.goalIdle = new boolean[al];
		VA_postal.ints32 = new int[al];
		VA_postal.ints33 = new int[al];
		VA_postal.exceptionTimers = new long[al];
		VA_postal.lastMoveSeconds = new int[al];
		VA_postal.ints36 = new int[al];
		VA_postal.lastLocations = new Location[al];
		VA_postal.locations38 = new Location[al];
		VA_postal.routeEnded = new boolean[al];
		VA_postal.goals = new net.citizensnpcs.api.ai.Goal[al];
		VA_postal.navigators = new net.citizensnpcs.api.ai.Navigator[al];
		VA_postal.goalSelectors = new net.citizensnpcs.api.ai.GoalSelector[al];
		VA_postal.goalControllers = new net.citizensnpcs.api.ai.GoalController[al];
		VA_postal.currentWaypoints = new String[al];
		VA_postal.strings45 = new String[al];
		VA_postal.targetWaypoints = new String[al];
		VA_postal.spawnLocations = new Location[al];
		VA_postal.locations48 = new Location[al];
		VA_postal.targetLocations = new Location[al];
		VA_postal.strings50 = new String[al];
		VA_postal.strings51 = new String[al];
		VA_postal.townLocations = new String[al];
		VA_postal.inventoryOpen = new boolean[al];
		VA_postal.targetDistances = new double[al];
		VA_postal.currentIndexes = new int[al];
		VA_postal.targetIndexes = new int[al];
		VA_postal.ints57 = new int[al];
		VA_postal.lastWaypointIndexes = new int[al];
		VA_postal.forwards = new boolean[al];
		VA_postal.floats60 = new float[al];
		VA_postal.floats61 = new float[al];
		VA_postal.officeNames = new String[al];
		VA_postal.addressNames = new String[al];
		VA_postal.queuePairNames = new String[al];
		VA_postal.blockStates = new BlockState[al];
		VA_postal.territoryEffects = new boolean[al];
		VA_postal.nearDoor = new boolean[al];
		VA_postal.treasureComplete = new boolean[al];
		VA_postal.strings69 = new String[al];
		VA_postal.atAddress = new boolean[al];
		VA_postal.addressComplete = new boolean[al];
		VA_postal.busy = new boolean[al];
		VA_postal.resetRequested = new boolean[al];
		VA_postal.enabled = new boolean[al];
		
		if (dynmapEnabled) {
			VA_postal.circleMarkers = null;
			VA_postal.circleMarkers = new CircleMarker[al ];
			VA_postal.markerNames = null;
			VA_postal.markerNames = new String[al];
			VA_postal.routeMarkers = null;
		    VA_postal.routeMarkers = new PolyLineMarker[al];
		}
	}
	
	// String Formatting Methods
	
	public static synchronized String capitalize(String string) {
		// Upper-cases the first character and lower-cases and trims the rest. For example, "hELLO
		// world " becomes "Hello world". An empty string gives "", and a null input gives ""
		// through the catch.
		try {
		    if (string.length() <= 0) { return ""; }
		    string = string.substring(0, 1).toUpperCase() + string.substring(1).toLowerCase().trim();
		    return  string;
		} catch (Exception e) {
			return "";
		}
	}		
	
	/**
	 * Splits on underscores, capitalizes the first part and passes up to three more parts through
	 * Util.capitalizeWord, joining them with underscores. Parts after the fourth are dropped, so
	 * "a_b_c_d_e" keeps four parts. Null input returns "".
	 */
	public static synchronized String formatName(String string) {
		try {
		    String [] parts = string.split("_");
		    String name = capitalize(parts[0]);
		    if ( parts.length > 1 ) {
			    name = name + "_" +  Util.capitalizeWord(parts[1]);
			}
		    if ( parts.length > 2 ) {
			    name = name + "_" +  Util.capitalizeWord(parts[2]);
		    }
		    if ( parts.length > 3 ) {
			     name = name + "_" +  Util.capitalizeWord(parts[3]);
		    }
		    return name;
		} catch (Exception e) {
			return "";
		}
	}
	
	/**
	 * Trims, then truncates or pads to len. For example, ("abc", 5, ".") gives "abc.." and
	 * ("abcdef", 4, ".") gives "abcd". A filler longer than one character can overshoot, since
	 * ("ab", 5, "xy") gives "abxyxy". A null string returns the filler repeated len times.
	 */
	public static synchronized String padRight(String string, int len, String filler_char) {
		try {
			string = string.trim();
			if (string.length() >= len ) {
				return  string.substring(0, len);
			}
			
			while (string.length() < len) {
				string = string + filler_char;
	        }
			return string;
		} catch (Exception e) {
			String blank = "";
			for (int i = 0; i < len; i++) {	
				blank = blank + filler_char;
			}
			return blank;
		}
	}
}
