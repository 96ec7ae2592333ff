package com.galvavio.minecraft.va_postal.common;

import com.galvavio.minecraft.va_postal.VA_postal;
import com.galvavio.minecraft.va_postal.config.GetConfig;
import com.galvavio.minecraft.va_postal.config.WalkTheRoute;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.npc.NPC;
import net.citizensnpcs.api.trait.trait.Equipment;
import net.citizensnpcs.api.trait.trait.MobType;
import net.citizensnpcs.api.trait.trait.Owner;
import net.citizensnpcs.trait.LookClose;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;

/**
 * Handles Citizens API
 */
public class P_Citizens {

    // NPCs
    public static synchronized int createNpc(String slocation, boolean local, String label) {
        int id = -1;
        String name = "PostMan";

        if (local) {
            name = GetConfig.get_local_pman_name();
        } else {
            name = GetConfig.get_central_pman_name();
        }

        Util.debugMessage("\033[34mnpc_create: " + slocation + "," + name);

        Location location = Util.parseLocation(slocation);
        boolean used_deleted_slot = false;

        if (local) {
            // local
            try {
                // Reuses the lowest empty slot left by removeNpc. Only when none is free does it
                // take usedSlots. For example, with slots 0 to 2 in use and slot 1 nulled, id 1 is
                // reused and usedSlots stays at 3.
                id = VA_postal.usedSlots;
                for (int i = 0; i < VA_postal.usedSlots; i++) {
                    if (VA_postal.npcs[i] == null) {
                        id = i;
                        used_deleted_slot = true;
                        break;
                    }
                }

                EntityType buk_entity_type = EntityType.PLAYER;
                VA_postal.npcs[id] = VA_postal.citizensRegistry.createNPC(buk_entity_type, name);

                VA_postal.spawnStrings[id] = slocation;
                VA_postal.npcs[id].spawn(location);
                VA_postal.npcPlayers[id] = (org.bukkit.entity.Player) VA_postal.npcs[id].getBukkitEntity();
                VA_postal.playerInventories[id] = VA_postal.npcPlayers[id].getInventory();
                VA_postal.lastMoveSeconds[id] = Util.currentSeconds();
                prepareNpc(id);
            } catch (Exception e) {
                Util.consoleMessage("\033[33mException creating NPC: \033[37m" + id + ", retrying...");
                // -1 tells runQueuePair that nothing was recorded, so a later run tries again. A
                // slot that was partly filled before the exception stays as it is.
                return -1;
            }

            if (VA_postal.dynmapEnabled) {
                // Add this to the Dynmap
                P_Dynmap.addLocalMarker(id, slocation, label);
            }
            // usedSlots only grows when a fresh slot was taken, so it stays one past the highest slot
            // ever handed out.
            if (!used_deleted_slot) {
                VA_postal.usedSlots++; // new npc id always increases
            }
        } else {
            try {
                // Central Post Master
                id = 1000;

                VA_postal.npcRegistry = CitizensAPI.getNPCRegistry();

                EntityType buk_entity_type = EntityType.PLAYER;
                VA_postal.centralNpc = VA_postal.npcRegistry.createNPC(buk_entity_type, name);

                VA_postal.centralSpawn = slocation;
                VA_postal.centralNpc.spawn(location);
                VA_postal.centralPlayer = (org.bukkit.entity.Player) VA_postal.centralNpc.getBukkitEntity();

                prepareNpc(id);
            } catch (Exception e) {
                Util.consoleMessage("\033[33mException creating Central NPC:, retrying... ");
                return -1;
            }

            if (VA_postal.dynmapEnabled) {
                P_Dynmap.addCentralMarker(slocation, label);
            }
        }

        return id;
    }

    public static synchronized void prepareNpc(int id) {
        EntityType buk_entity_type = EntityType.PLAYER;
        if (id == 1000) {
            if (VA_postal.centralNpc == null) {
                return; // no central NPC
            }

            if (!VA_postal.centralNpc.isSpawned()) {
                Location target = Util.parseLocation(VA_postal.centralSpawn);
                VA_postal.centralNpc.spawn(target);
            }

            VA_postal.centralNpc.getTrait(Owner.class).setOwner("server");
            VA_postal.centralNpc.getTrait(MobType.class).setType(buk_entity_type);
            VA_postal.centralNpc.getTrait(LookClose.class).lookClose(true);

            Equipment trait = VA_postal.centralNpc.getTrait(Equipment.class);
            ItemStack uniform = uniformItem(1, false);
            if (uniform != null && trait != null) {
                trait.set(1, uniform);
            }

            uniform = uniformItem(2, false);
            if (uniform != null && trait != null) {
                trait.set(2, uniform);
            }

            uniform = uniformItem(3, false);
            if (uniform != null && trait != null) {
                trait.set(3, uniform);
            }

            uniform = uniformItem(4, false);
            if (uniform != null && trait != null) {
                trait.set(4, uniform);
            }
        } else {
            if (VA_postal.npcs[id] == null) {
                return; // no NPC in this slot
            }

            // A despawned NPC, or one whose entity is no longer valid, is respawned at the stored
            // spawn location. The cached player and inventory then have to be fetched again,
            // because they point at the old entity.
            if (!VA_postal.npcs[id].isSpawned() || !VA_postal.npcs[id].getBukkitEntity().isValid()) {
                Location target = Util.parseLocation(VA_postal.spawnStrings[id]);
                VA_postal.npcs[id].despawn();
                VA_postal.npcs[id].spawn(target);
                VA_postal.npcPlayers[id] = (org.bukkit.entity.Player) VA_postal.npcs[id].getBukkitEntity();
                VA_postal.playerInventories[id] = VA_postal.npcPlayers[id].getInventory();
                target = null;
            }

            // This respawns in place, using the NPC's own last location rather than the spawn
            // point.
            if (!VA_postal.npcs[id].isSpawned()) {
                Location target = VA_postal.npcs[id].getBukkitEntity().getLocation();
                VA_postal.npcs[id].spawn(target);
            }

            // Clear the inventory and in hand
            VA_postal.playerInventories[id].clear();
            VA_postal.npcPlayers[id] = (org.bukkit.entity.Player) VA_postal.npcs[id].getBukkitEntity();
            VA_postal.npcPlayers[id].setItemInHand(null);

            VA_postal.npcs[id].getTrait(Owner.class).setOwner("server");
            VA_postal.npcs[id].getTrait(MobType.class).setType(buk_entity_type);
            VA_postal.npcs[id].getTrait(LookClose.class).lookClose(true);

            Equipment trait = VA_postal.npcs[id].getTrait(Equipment.class);
            // Slots 1 to 4 are filled from config. When uniformItem returns null, that equipment
            // slot is left as it was.
            ItemStack uniform = uniformItem(1, true);
            if (uniform != null && trait != null) {
                trait.set(1, uniform);
            }

            uniform = uniformItem(2, true);
            if (uniform != null && trait != null) {
                trait.set(2, uniform);
            }

            uniform = uniformItem(3, true);
            if (uniform != null && trait != null) {
                trait.set(3, uniform);
            }

            uniform = uniformItem(4, true);
            if (uniform != null && trait != null) {
                trait.set(4, uniform);
            }
        }
    }

    public static synchronized void setLookClose(int id, boolean route_start) {
        if (route_start) {
            if (GetConfig.lookClose()) {
                VA_postal.npcs[id].getTrait(LookClose.class).lookClose(true);
            } else {
                VA_postal.npcs[id].getTrait(LookClose.class).lookClose(false);
            }
        } else {
            // default
            VA_postal.npcs[id].getTrait(LookClose.class).lookClose(true);
        }
    }

    public static synchronized boolean destroyNpcs(boolean quiet) {
        boolean result = true;

        // Destroy current plugin id's only
        for (int i = 0; i < VA_postal.usedSlots; i++) {
            if (VA_postal.npcs[i] != null) {
                removeNpc(i);
            }
        }

        String postman = GetConfig.get_local_pman_name();
        String pmaster = GetConfig.get_central_pman_name();

        // Find and destroy all matching name NPC's
        NPC npc = null;
        // This loop has no bound. Its only exit is getById throwing, which is taken to mean the
        // registry has been scanned past its last id. That same catch clears the cached NPC state
        // and returns.
        for (int i = 0; ; i++) {
            try {
                npc = VA_postal.citizensRegistry.getById(i);
            } catch (Exception e) {
                VA_postal.centralNpc = null;
                VA_postal.centralPlayer = null;

                // failed to get npc id, assume done
                VA_postal.npcs = null;
                VA_postal.npcPlayers = null;
                // After this, createNpc hands out ids from slot 0 again.
                VA_postal.usedSlots = 0; // reset all id's
                VA_postal.queueSize = 0;
                return result;
            }

            // Failures on one NPC are ignored so the scan still reaches the later ids.
            try {
                if (npc != null) {
                    // Any registry NPC carrying either configured name is destroyed, including
                    // ones this plugin did not create in this session.
                    if (npc.getName().equals(postman)) {
                        npc.destroy();
                    }
                    if (npc.getName().equals(pmaster)) {
                        npc.destroy();
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    public static synchronized void removeNpc(int id) {
        // Navigation is cancelled before the goal and controller are dropped. After that, the NPC
        // is destroyed and its slot nulled so createNpc can reuse it.
        if (VA_postal.navigators[id] != null) {
            VA_postal.navigators[id].cancelNavigation();
        }
        if (VA_postal.goals[id] != null) {
            VA_postal.goals[id] = null;
        }
        if (VA_postal.goalSelectors[id] != null) {
            VA_postal.goalSelectors[id].finishAndRemove();
        }
        if (VA_postal.goalControllers[id] != null) {
            VA_postal.goalControllers[id].clear();
        }
        if (VA_postal.npcPlayers[id] != null) {
            VA_postal.npcPlayers[id] = null;
        }
        if (VA_postal.npcs[id] != null) {
            VA_postal.npcs[id].destroy();
            VA_postal.npcs[id] = null;
        }
        if (VA_postal.officeNames[id] != null) {
            VA_postal.officeNames[id] = null;
        }
        if (VA_postal.addressNames[id] != null) {
            VA_postal.addressNames[id] = null;
        }
    }

    public static synchronized void startRoute(int id, String local_po, String address, String queue_pair) {

        if (!VA_postal.dispatcherRunning) {
            return;
        }
        // Prevents a second start while this slot's route is running. updateRoute clears the flag
        // when the route ends.
        if (VA_postal.enabled[id]) {
            return; // route already running
        }

        // Abort if problems with route or waypoints
        if (!GetConfig.hasWaypoint(local_po, address, 1)) {
            // Something went wrong abort queue at the very least
            GetConfig.abortRoute(local_po, address, false);
            return;
        }

        // initiate exception timer
        VA_postal.exceptionTimers[id] = System.currentTimeMillis();
        VA_postal.ints33[id] = 0;
        VA_postal.ints32[id] = 10000;

        if (VA_postal.logPostman) {
            Util.consoleMessage("\033[32mPostMan: \33[37m" + local_po + ", " + address);
        }

        VA_postal.centralPanic = false; // central and local panic condition
        VA_postal.localPanic = false;

        VA_postal.officeNames[id] = local_po; // route data
        VA_postal.townLocations[id] = GetConfig.officeLocation(local_po);
        VA_postal.addressNames[id] = address;
        VA_postal.queuePairNames[id] = queue_pair;
        VA_postal.routeEnded[id] = false;
        VA_postal.currentIndexes[id] = 0;

        // Waypoint 0 is where the route starts. Waypoint 1, set below, is the first target, and
        // targetDistances holds the distance between them.
        VA_postal.currentWaypoints[id] = GetConfig.getWaypoint(local_po, address, 0); // start with waypoint 0
        VA_postal.spawnLocations[id] = Util.parseLocation(VA_postal.currentWaypoints[id]); // current location Waypoint
        VA_postal.routeNpcId = GetConfig.npcSlot(queue_pair); // NPC id of this queue pair

        VA_postal.navigators[id] = VA_postal.npcs[id].getNavigator();
        VA_postal.blockStates[id] = null;
        VA_postal.floats61[id] = 1.0f;
        VA_postal.territoryEffects[id] = false; // territory entering effects
        VA_postal.nearDoor[id] = false; // PM_Near for door/treasure
        VA_postal.treasureComplete[id] = false; // Treasure status  -> complete/not complete
        VA_postal.strings69[id] = "null";
        VA_postal.atAddress[id] = false; // At address
        VA_postal.addressComplete[id] = false;
        VA_postal.forwards[id] = true;

        VA_postal.lastWaypointIndexes[id] = GetConfig.lastWaypointIndex(local_po, address);
        // The goal controller is taken from the NPC at index routeNpcId, which is read from the queue
        // pair's config, not from the id passed in.
        VA_postal.goalControllers[id] = VA_postal.npcs[VA_postal.routeNpcId].getDefaultGoalController();
        VA_postal.targetIndexes[id] = 1;
        VA_postal.targetWaypoints[id] = GetConfig.getWaypoint(local_po, address, VA_postal.targetIndexes[id]);
        VA_postal.targetLocations[id] = Util.parseLocation(VA_postal.targetWaypoints[id]);
        VA_postal.targetDistances[id] = VA_postal.spawnLocations[id].distance(VA_postal.targetLocations[id]);
        VA_postal.strings50[id] = "null";

        VA_postal.navigators[id].getDefaultParameters().baseSpeed(1.5f);  // Special Postman Speed
        VA_postal.floats60[id] = 0.3f;

        VA_postal.targetDistances[id] = VA_postal.spawnLocations[id].distance(VA_postal.targetLocations[id]); // current to target distance
        VA_postal.navigators[id].getDefaultParameters().range(100f);

        VA_postal.goals[id] = new WalkTheRoute(id); // This is the goal
        VA_postal.routeActive[id] = true; // Active   
        VA_postal.enabled[id] = true; // we are running

        // prepareNpc may respawn the NPC and replace npcPlayers. The last-location read at the end must
        // therefore come after this call.
        prepareNpc(id);

        VA_postal.scheduleNpcGoal(id, 1L);
        if (VA_postal.dynmapEnabled) {
            P_Dynmap.startRouteMarker(id);
        }
        // At route start, look-close follows config. In every other case it is switched on.
        setLookClose(id, true);
        GetConfig.markRoute(queue_pair, true, true, false); // mark route start
        VA_postal.lastLocations[id] = VA_postal.npcPlayers[id].getLocation();
    }

    public static synchronized void updateRoute(int id) {
        if (!VA_postal.dispatcherRunning) {
            return;
        }
        if (!VA_postal.enabled[id]) {
            return; // something wrong not running
        }

        // Refreshed on every tick, and the goal is selected again each time.
        VA_postal.lastMoveSeconds[id] = Util.currentSeconds();
        VA_postal.lastLocations[id] = VA_postal.npcPlayers[id].getLocation();
        VA_postal.exceptionTimers[id] = System.currentTimeMillis();
        VA_postal.ints33[id] = 0;
        VA_postal.goalSelectors[id].select(VA_postal.goals[id]);

        // Abort if problems with route or waypoints
        if (!GetConfig.hasWaypoint(VA_postal.officeNames[id], VA_postal.addressNames[id], VA_postal.lastWaypointIndexes[id])) {
            // Something went wrong abort queue at the very least
            GetConfig.abortRoute(VA_postal.officeNames[id], VA_postal.addressNames[id], false);
            cancelRoute(id);
            Util.consoleMessage("\033[33mMissing waypoint recovery.  Is someone route editing?");
            Util.consoleMessage("\033[33m" + VA_postal.officeNames[id] + ", " + VA_postal.addressNames[id] + ", " + VA_postal.currentIndexes[id]);
        }

        // routeEnded is set by cancelRoute or by the route logic. Once it is true, the next call takes
        // the route-end branch and clears enabled.
        if (!VA_postal.routeEnded[id]) {
            if (VA_postal.nearDoor[id] && !VA_postal.treasureComplete[id]) {
                // Arrived at door, treasure, etc.
                Util.debugMessage("\033[34mDOOR Cooling....");
                VA_postal.floats60[id] = 1.0f;
                // At a door or treasure the next update waits 10 ticks. At an address it waits the
                // configured pause. Otherwise it waits 1 tick.
                VA_postal.scheduleNpcGoal(id, 10L);
                if (VA_postal.dynmapEnabled) {
                    P_Dynmap.updateRouteMarker(id, true, false, false);
                }
            } else if (VA_postal.atAddress[id] && !VA_postal.addressComplete[id]) {
                // Arrived at the destination, cooling down                    
                Util.debugMessage("\033[34mArrived at address, cooling down....");
                long pause = GetConfig.addressPauseTicks();
                VA_postal.floats60[id] = 0.5f;
                VA_postal.scheduleNpcGoal(id, pause);
                if (VA_postal.dynmapEnabled) {
                    P_Dynmap.updateRouteMarker(id, false, true, false);
                }
                GetConfig.postmanAtAddress(VA_postal.queuePairNames[id]);
            } else {
                // moving along
                VA_postal.scheduleNpcGoal(id, 1L);
                if (VA_postal.dynmapEnabled) {
                    P_Dynmap.updateRouteMarker(id, false, false, false);
                }
            }
        } else {
            // Route ended
            setLookClose(id, false); // default LookClose functions
            VA_postal.enabled[id] = false; // no longer running
            GetConfig.markRoute(VA_postal.queuePairNames[id], false, true, true); // mark as route end

            // Dynmap - remove it
            if (VA_postal.dynmapEnabled) {
                P_Dynmap.updateRouteMarker(id, false, false, true);
            }
        }
    }

    public static synchronized void cancelRoute(int id) {
        if (!VA_postal.dispatcherRunning) {
            return;
        }

        // Only the terminate flag is set here. The actual cleanup runs on the next updateRoute
        // call.
        VA_postal.routeEnded[id] = true; // flag for terminate
        // respawn at the stored spawn location
        String slocation = VA_postal.spawnStrings[id];
        Location target = Util.parseLocation(slocation);

        try {
            VA_postal.npcs[id].despawn();
            VA_postal.npcs[id].spawn(target);
            VA_postal.npcPlayers[id] = (org.bukkit.entity.Player) VA_postal.npcs[id].getBukkitEntity();
            VA_postal.playerInventories[id] = VA_postal.npcPlayers[id].getInventory();
        } catch (Exception e) {
            Util.consoleMessage("\033[31mProblem teleporting (cancel route)");
        }
    }

    /* Runs a queue pair on the server thread after a short delay, or right away.   */
    public static void scheduleQueuePair(final String queue_pair) {
        if (!VA_postal.dispatcherRunning) {
            return;
        }
        if (VA_postal.asyncTasks) {
            VA_postal.plugin.getServer().getScheduler().scheduleSyncDelayedTask(VA_postal.plugin, new Runnable() {
                @Override
                public void run() {
                    if (!VA_postal.dispatcherRunning) {
                        return;
                    }
                    runQueuePair(queue_pair);
                }
            }, 10L);
        } else {
            runQueuePair(queue_pair);
        }
    }

    public static synchronized void runQueuePair(final String queue_pair) {
        if (!VA_postal.dispatcherRunning) {
            return;
        }
        // While watchedPlayer is set and its current queue pair is this one, the run is pushed back by
        // 3000 instead of starting.
        if (VA_postal.watchedPlayer != null) {
            String stown = VA_postal.editRouteTown;
            String saddress = VA_postal.editRouteAddress;
            String e_qp = GetConfig.queuePair(stown, saddress);
            if (e_qp.equals(queue_pair)) {
                GetConfig.delayRoute(stown, saddress, 3000); // reschedule it
                return;
            }
        }

        // Check for cooldown time for this POI
        int elapsed = -1;
        int cooldown = VA_postal.watchdogDelay; // default route repeat time
        long age = GetConfig.lastRun(queue_pair);
        long time = System.currentTimeMillis() / 1000;
        // Times are in seconds. With a cooldown of 300 and a last run 100 s ago, elapsed is 100
        // and the log shows a wait of 200.
        elapsed = (int) (time - age);

        // Avoid rapid repeat, except if the route says try immediately
        if (!GetConfig.isExpedited(queue_pair) && elapsed < cooldown) {
            // Cycle too close to last run, and we are not immediate
            int wait = cooldown - elapsed;
            Util.debugMessage("\033[37mWaiting " + wait + " seconds before running queue pair: " + queue_pair);
            return;
        }

        // Do Time Calibration
        if (VA_postal.autoCalibrate) {
            // Calibration only sees runs that passed the cooldown check.
            calibrate(cooldown, elapsed); // adjusts taskPeriod
        }

        int id; // id of available npc 
        String spostoffice = GetConfig.queuePairOffice(queue_pair);
        String address = GetConfig.queuePairAddress(queue_pair);

        // Route needed, first fetch/spawn a new NPC instance
        if (!GetConfig.hasNpcSlot(queue_pair)) {
            // new NPC instance needed for this route
            String slocation = GetConfig.officeLocation(spostoffice);
            id = createNpc(slocation, true, spostoffice);

            // No id is recorded on failure, so the same queue pair will try to create an NPC again
            // on its next run.
            if (id < 0) {
                Util.debugMessage("\033[33mRecieved bad id trying to create a npc, retrying...");
                return;
            }
            // update tables with NPC details
            GetConfig.setNpcSlot(queue_pair, id);
        } else {
            id = GetConfig.npcSlot(queue_pair);
        }

        // Fire the route logic
        startRoute(id, spostoffice, address, queue_pair);
    }

    /**
     * Tunes the heartbeat period taskPeriod from observed route repeat times. The first five calls only
     * store samples. The sixth call averages them, and its own actual_sec is dropped, not stored.
     * sampleCount then restarts at 0, so each evaluation uses a fresh set of five. Calibration
     * stops for good once stability reaches 100.
     */
    public static synchronized void calibrate(int cooldown, int actual_sec) {
        if (!VA_postal.dispatcherRunning) {
            return;
        }
        if (stability == 100) {
            return; // calibration finished
        }

        if (sampleCount < samples.length) {
            // Keep a record for adjusting the heartbeat         
            samples[sampleCount] = actual_sec;
            sampleCount++;
            return;
        }

        // Check sample data
        int average = 0;
        for (int i = 0; i < samples.length; i++) {
            average += samples[i];
        }
        // Integer average, so the remainder is dropped: samples 61, 62, 62, 63, 64 sum to 312,
        // which gives 62.
        average = average / samples.length;

        // Allows five seconds of slack. With a cooldown of 60, taskPeriod is only shortened when the
        // average exceeds 65.
        int comp = cooldown + 5;

        boolean reset = false; // Do calibration
        // Shortening also resets checkCount, so any slowdown postpones the next save and the next
        // stability step.
        if (comp < average) {
            // If all too slow drop the time (too slow)
            double adjuster = VA_postal.taskPeriod;
            adjuster = adjuster * 0.9;
            // The cast truncates. For example, 100 becomes 90, and 45 becomes 40 (40.5 truncated).
            VA_postal.taskPeriod = (long) adjuster;
            checkCount = 0;
            reset = true;
        }
        // pendingCount only returns to 0 when a reset happens. So after six evaluations with no
        // change, the period grows by the stability level's multiplier, for example 100 becomes 105
        // at the first level. Both adjustments can apply in one call: 100 becomes 90, then 94.
        if (pendingCount > 5) {
            // No adjustment for a while, increase the time
            double adjuster = VA_postal.taskPeriod;
            adjuster = adjuster * multiplier;
            VA_postal.taskPeriod = (long) adjuster;
            reset = true;
        }

        // Caps
        if (VA_postal.taskPeriod > 200) {
            VA_postal.taskPeriod = 200;
        }
        if (VA_postal.taskPeriod < 30) {
            VA_postal.taskPeriod = 30;
        }

        if (reset) {
            // The heartbeat task has to be cancelled before it is restarted with the new period,
            // or two heartbeats would run at once.
            VA_postal.plugin.getServer().getScheduler().cancelTask(VA_postal.taskId);
            VA_postal.startDispatcher(VA_postal.taskPeriod, VA_postal.taskPeriod, false);
            pendingCount = 0;
        }

        // A save only happens after more than `stability` evaluations in a row with no shortening.
        // The save is skipped when the value matches the last one saved.
        if (checkCount > stability) {
            // check for the heartbeat being the same, before saving
            if (lastSaved != VA_postal.taskPeriod) {
                GetConfig.setHeartbeatTicks(VA_postal.taskPeriod);
                lastSaved = VA_postal.taskPeriod;
                Util.consoleMessage("\033[36mPostal auto calibration saved.  Heartbeat: " + VA_postal.taskPeriod + ", Stability: " + stability);
            }

            // step up the stability level
            switch (stability) {
                case 5:
                    stability = 7;
                    multiplier = 1.04;
                    break;
                case 7:
                    stability = 10;
                    multiplier = 1.03;
                    break;
                case 10:
                    stability = 13;
                    multiplier = 1.02;
                    break;
                case 13:
                    stability = 15;
                    multiplier = 1.01;
                    break;
                default:
                    stability = 100;
                    Util.consoleMessage("\033[36mPostal final calibration saved.  Heartbeat: " + VA_postal.taskPeriod + ", Stability: " + stability);
            }
            checkCount = 0;
        }
        checkCount++;
        pendingCount++;
        sampleCount = 0;
    }

    // Calibration state
    private static int stability = 5;
    private static int samples[] = new int[5];
    private static int sampleCount = 0;
    private static int pendingCount = 0;
    private static double multiplier = 1.05;
    private static int checkCount = 0; // Time until next save
    private static long lastSaved = 0;

    // Itemstacks
    private static synchronized ItemStack uniformItem(int slot, boolean local) {
        ItemStack stack;
        switch (slot) {

            case 1:
                // Set the helmet
                int helmet = GetConfig.uniformItemId(slot, local);

                switch (helmet) {
                    case 298:
                        stack = new ItemStack(helmet, 1);
                        return stack;
                    case 302:
                        stack = new ItemStack(helmet, 1);
                        return stack;
                    case 306:
                        stack = new ItemStack(helmet, 1);
                        return stack;
                    case 310:
                        stack = new ItemStack(helmet, 1);
                        return stack;
                    case 314:
                        stack = new ItemStack(helmet, 1);
                        return stack;
                    default:
                        break;
                }
                break;

            case 2:
                // Set the chest
                int chestplate = GetConfig.uniformItemId(slot, local);

                switch (chestplate) {
                    case 299:
                        stack = new ItemStack(chestplate, 1);
                        return stack;
                    case 303:
                        stack = new ItemStack(chestplate, 1);
                        return stack;
                    case 307:
                        stack = new ItemStack(chestplate, 1);
                        return stack;
                    case 311:
                        stack = new ItemStack(chestplate, 1);
                        return stack;
                    case 315:
                        stack = new ItemStack(chestplate, 1);
                        return stack;
                    default:
                        return null;
                }

            case 3:
                // Set the legs
                int leggings = GetConfig.uniformItemId(slot, local);

                switch (leggings) {
                    case 300:
                        stack = new ItemStack(leggings, 1);
                        return stack;
                    case 304:
                        stack = new ItemStack(leggings, 1);
                        return stack;
                    case 308:
                        stack = new ItemStack(leggings, 1);
                        return stack;
                    case 312:
                        stack = new ItemStack(leggings, 1);
                        return stack;
                    case 316:
                        stack = new ItemStack(leggings, 1);
                        return stack;
                    default:
                        return null;
                }

            case 4:
                // Set the boots
                int boots = GetConfig.uniformItemId(slot, local);

                switch (boots) {
                    case 301:
                        stack = new ItemStack(boots, 1);
                        return stack;
                    case 305:
                        stack = new ItemStack(boots, 1);
                        return stack;
                    case 309:
                        stack = new ItemStack(boots, 1);
                        return stack;
                    case 313:
                        stack = new ItemStack(boots, 1);
                        return stack;
                    case 317:
                        stack = new ItemStack(boots, 1);
                        return stack;
                    default:
                        return null;
                }
        }

        return null;
    }

    public static synchronized String capitalize(String string) {
        try {
            // Returns "" for an empty or null string. Otherwise "hELLO" becomes "Hello".
            if (string.length() <= 0) {
                return "";
            }

            string = string.substring(0, 1).toUpperCase() + string.substring(1).toLowerCase().trim();
            return string;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * At most four "_" parts are kept, so "a_b_c_d_e" loses "_e". Null input gives "".
     */
    public static synchronized String formatName(String string) {
        // Capitalize the first part, format up to three more parts
        try {
            String[] parts = string.split("_");

            String name = capitalize(parts[0]);

            if (parts.length > 1) {
                name = name + "_" + Util.capitalizeWord(parts[1]);
            }
            if (parts.length > 2) {
                name = name + "_" + Util.capitalizeWord(parts[2]);
            }
            if (parts.length > 3) {
                name = name + "_" + Util.capitalizeWord(parts[3]);
            }
            return name;
        } catch (Exception e) {
            return "";
        }
    }

    public static synchronized String padString(String input, int len, String filler) {
        // Pad or shorten a string as needed
        try {
            input = input.trim();
            // Input is trimmed, then cut to len or padded. For example, ("ab", 5, "-") gives
            // "ab---". A filler longer than one character can overshoot len.
            if (input.length() >= len) {
                return input.substring(0, len);
            }
            while (input.length() < len) {
                input = input + filler;
            }
        } catch (Exception e) {
            // Null input gives len copies of the filler.
            String blank = "";
            for (int i = 0; i < len; i++) {
                blank += filler;
            }
            return blank;
        }
        return input;
    }

}
