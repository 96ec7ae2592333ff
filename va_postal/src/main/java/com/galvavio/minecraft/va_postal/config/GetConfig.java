package com.galvavio.minecraft.va_postal.config;

import com.galvavio.minecraft.va_postal.VA_postal;
import com.galvavio.minecraft.va_postal.booknote.ChestManip;
import com.galvavio.minecraft.va_postal.common.Util;
import com.galvavio.minecraft.va_postal.listeners.CitizensListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * The settings of config.yml, and the store of the postal network in the same file: Central.Location,
 * and under Offices.<town> (lower case) the post office's Location, Owner and Open, with its
 * Addresses.<address>: Location, Owner, Open and Route, the waypoints from the local post office to
 * the address. Locations are "world,x,y,z"; "null" means none.
 */
public class GetConfig {

	private static FileConfiguration config() {
		return VA_postal.plugin.getConfig();
	}

	private static String text(String path, String fallback) {
		String value = config().getString(path);
		return value == null ? fallback : value.trim();
	}

	private static boolean flag(String path) {
		return "true".equalsIgnoreCase(text(path, "false"));
	}

	private static long number(String path, long fallback) {
		try {
			return Long.parseLong(text(path, ""));
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private static void save() {
		VA_postal.plugin.saveConfig();
	}

	// ----- settings

	/** Loads the switches that CitizensListener reads. */
	public static void loadSwitches() {
		VA_postal.chestProtectionOff = !flag("Settings.Chest_protection");
		VA_postal.npcInteractEnabled = flag("Settings.Npc_interact");
		VA_postal.respawnNpcs = flag("Settings.Respawn_npcs");
		VA_postal.skipChunkUnload = !flag("Settings.Keep_chunks_loaded");
	}

	public static boolean isDebug() {
		return flag("Settings.Debug");
	}

	public static boolean is_wtr_concurrent() {
		return flag("Settings.Wtr_concurrent");
	}

	public static boolean useDynmap() {
		return flag("Settings.Use_dynmap");
	}

	public static boolean useTowny() {
		return flag("Settings.Use_towny");
	}

	public static boolean useScoreboard() {
		return flag("Settings.Use_scoreboard");
	}

	public static boolean lookClose() {
		return flag("Settings.Look_close");
	}

	public static float npcSpeed() {
		try {
			return Float.parseFloat(text("Settings.Npc_speed", "1.0"));
		} catch (NumberFormatException e) {
			return 1.0F;
		}
	}

	public static int watchdogSeconds() {
		return (int) number("Settings.Watchdog_seconds", 60);
	}

	public static int centralTimeoutSeconds() {
		return (int) number("Settings.Central_timeout_seconds", 30);
	}

	public static long addressPauseTicks() {
		return number("Settings.Address_pause_ticks", 100);
	}

	public static long heartbeatTicks() {
		return number("Settings.Heartbeat_ticks", 40);
	}

	/** Keeps the heartbeat that the calibration found. */
	public static void setHeartbeatTicks(long ticks) {
		config().set("Settings.Heartbeat_ticks", Long.toString(ticks));
		save();
	}

	public static boolean isAsync() {
		return flag("Settings.Async");
	}

	public static boolean autoCalibrate() {
		return flag("Settings.Calibrate");
	}

	public static boolean autostart() {
		return flag("Settings.Autostart");
	}

	/** VA_postal.flag113, which nothing reads. */
	public static boolean A0029() {
		return true;
	}

	/** The uniform item id of slot 1 (helmet) to 4 (boots) for the local or the central postman. */
	public static int uniformItemId(int slot, boolean local) {
		String[] ids = text(local ? "Uniform.Local" : "Uniform.Central", "").split(",");
		try {
			return Integer.parseInt(ids[slot - 1].trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	public static String get_local_pman_name() {
		return text("Names.Local_postman", "PostMan");
	}

	public static String get_central_pman_name() {
		return text("Names.Central_postman", "PostMaster");
	}

	public static String getJoinMessage() {
		return config().getString("Messages.Join");
	}

	public static String getJoinTitle() {
		return config().getString("Messages.Join_title");
	}

	public static String getRespondNpc() {
		return text("Messages.Npc", "");
	}

	public static String getRespondOther() {
		return text("Messages.Other", "");
	}

	public static String getRespondCollision() {
		return text("Messages.Collision", "");
	}

	public static boolean spawnMonsters() {
		return flag("Settings.Spawn_monsters");
	}

	// ----- the central post office

	public static String get_central_po_location() {
		return text("Central.Location", "null");
	}

	public static void setCentral(String slocation) {
		config().set("Central.Location", slocation);
		save();
	}

	// ----- local post offices

	private static String office(String po) {
		return "Offices." + po.toLowerCase().trim();
	}

	/** The post offices, in the order they were set up. */
	public static String[] postOffices() {
		ConfigurationSection offices = config().getConfigurationSection("Offices");
		return offices == null ? new String[0] : offices.getKeys(false).toArray(new String[0]);
	}

	public static boolean officeExists(String po) {
		return config().getConfigurationSection(office(po)) != null;
	}

	/** The local post office's location, "null" when there is none. */
	public static String officeLocation(String po) {
		return text(office(po) + ".Location", "null");
	}

	/** Sets up a post office, or moves it; a new one is open and has no owner. */
	public static void setOffice(String po, String slocation) {
		if (!officeExists(po)) {
			config().set(office(po) + ".Owner", "none");
			config().set(office(po) + ".Open", "true");
		}
		config().set(office(po) + ".Location", slocation);
		save();
	}

	public static void deleteOffice(String po) {
		config().set(office(po), null);
		save();
	}

	public static boolean isOfficeOpen(String po) {
		return flag(office(po) + ".Open");
	}

	public static void setOfficeOpen(String po, boolean open) {
		config().set(office(po) + ".Open", Boolean.toString(open));
		save();
	}

	/** Sets the owner (the mayor) of a post office. */
	public static void setOfficeOwner(String po, String name) {
		config().set(office(po) + ".Owner", name.toLowerCase());
		save();
	}

	public static boolean hasOfficeOwner(String po) {
		return !"none".equals(officeOwner(po));
	}

	public static String officeOwner(String po) {
		return text(office(po) + ".Owner", "none");
	}

	public static void clearOfficeOwner(String po) {
		setOfficeOwner(po, "none");
	}

	/**
	 * The slots are the postmen's, one a route: none has a post office yet. P_Citizens.startRoute
	 * gives a slot its post office and that office's location.
	 */
	public static void clearTownLocations(String[] towns) {
		Arrays.fill(VA_postal.townLocations, "null");
	}

	// ----- addresses and their routes

	private static String address(String po, String addr) {
		return office(po) + ".Addresses." + addr.toLowerCase().trim();
	}

	public static String[] addresses(String po) {
		ConfigurationSection addresses = config().getConfigurationSection(office(po) + ".Addresses");
		return addresses == null ? new String[0] : addresses.getKeys(false).toArray(new String[0]);
	}

	/** The first address (town, address) that the player owns, or null. */
	public static String[] addressOf(String player) {
		for (String po : postOffices()) {
			for (String addr : addresses(po)) {
				if (addressOwner(po, addr).equalsIgnoreCase(player)) {
					return new String[] { po, addr };
				}
			}
		}
		return null;
	}

	public static boolean addressExists(String po, String addr) {
		return config().getConfigurationSection(address(po, addr)) != null;
	}

	public static String addressLocation(String po, String addr) {
		return text(address(po, addr) + ".Location", "null");
	}

	/** Sets up an address of a post office, or moves it; a new one is open and has no owner. */
	public static void setAddress(String po, String addr, String slocation) {
		if (!addressExists(po, addr)) {
			config().set(address(po, addr) + ".Owner", "none");
			config().set(address(po, addr) + ".Open", "true");
		}
		config().set(address(po, addr) + ".Location", slocation);
		save();
	}

	public static void deleteAddress(String po, String addr) {
		config().set(address(po, addr), null);
		save();
	}

	public static String addressOwner(String po, String addr) {
		return text(address(po, addr) + ".Owner", "none");
	}

	public static void setAddressOwner(String po, String addr, String name) {
		config().set(address(po, addr) + ".Owner", name.toLowerCase());
		save();
	}

	public static boolean isAddressOpen(String po, String addr) {
		return flag(address(po, addr) + ".Open");
	}

	public static void setAddressOpen(String po, String addr, boolean open) {
		config().set(address(po, addr) + ".Open", Boolean.toString(open));
		save();
	}

	/** The waypoints from the local post office to the address. */
	public static List<String> route(String po, String addr) {
		return new ArrayList<String>(config().getStringList(address(po, addr) + ".Route"));
	}

	public static void setRoute(String po, String addr, List<String> waypoints) {
		config().set(address(po, addr) + ".Route", waypoints);
		save();
	}

	public static boolean routeExists(String po, String addr) {
		return routeLength(po, addr) > 0;
	}

	public static int routeLength(String po, String addr) {
		return route(po, addr).size();
	}

	/** Waypoint n (from 0) exists. */
	public static boolean hasWaypoint(String po, String addr, int n) {
		return n >= 0 && n < routeLength(po, addr);
	}

	/** Waypoint n (from 0), "null" when there is none. */
	public static String getWaypoint(String po, String addr, int n) {
		List<String> route = route(po, addr);
		return n >= 0 && n < route.size() ? route.get(n) : "null";
	}

	/** The index of the last waypoint. */
	public static int lastWaypointIndex(String po, String addr) {
		return routeLength(po, addr) - 1;
	}

	// ----- queue pairs: a route (post office and address) as the dispatcher runs it

	/** The routes to run, in turn, and per route its postman's slot, last run, and whether it runs now. */
	private static List<String> queuePairs = new ArrayList<String>();
	private static Map<String, Integer> npcSlots = new HashMap<String, Integer>();
	private static Map<String, Long> lastRuns = new HashMap<String, Long>();
	private static Set<String> immediate = new HashSet<String>();
	private static Set<String> running = new HashSet<String>();
	private static int nextPair = 0;

	public static String queuePair(String po, String addr) {
		return po.toLowerCase().trim() + "|" + addr.toLowerCase().trim();
	}

	public static String queuePairOffice(String qp) {
		return qp.split("\\|")[0];
	}

	public static String queuePairAddress(String qp) {
		return qp.split("\\|", 2)[1];
	}

	/**
	 * Prepares the run: the open post offices are the central postman's queue, and each route of
	 * an open address of an open office (two waypoints at least) a queue pair of the local postmen.
	 */
	public static void prepareQueue() {
		queuePairs = new ArrayList<String>();
		npcSlots = new HashMap<String, Integer>();
		lastRuns = new HashMap<String, Long>();
		immediate = new HashSet<String>();
		running = new HashSet<String>();
		nextPair = 0;
		int slot = 0;
		// The chunks of the post offices are protected, those of the routes blocked, from monsters
		CitizensListener.blockedChunks = null;
		String[] offices = postOffices();
		CitizensListener.initChunkArrays(offices.length + 1);
		protect(0, get_central_po_location());
		for (int i = 0; i < offices.length; i++) {
			protect(i + 1, officeLocation(offices[i]));
		}
		for (String po : offices) {
			if (!isOfficeOpen(po)) {
				continue;
			}
			VA_postal.queueNames[slot] = po;
			VA_postal.queueTimes[slot] = -1;
			VA_postal.queueFlags[slot] = false;
			slot++;
			for (String addr : addresses(po)) {
				if (isAddressOpen(po, addr) && routeLength(po, addr) > 1) {
					queuePairs.add(queuePair(po, addr));
					CitizensListener.addRouteChunks(po, addr);
				}
			}
		}
		// queueSize bounds the queue of post offices and the postmen's slots, one a route
		VA_postal.queueSize = Math.max(slot, queuePairs.size());
	}

	/** Protected chunk box i: the chunk of the place and the chunks around it. */
	private static void protect(int i, String slocation) {
		org.bukkit.Location location = Util.parseLocation(slocation);
		CitizensListener.chunkWorlds[i] = location == null ? "" : location.getWorld().getName();
		int x = location == null ? 0 : location.getChunk().getX();
		int z = location == null ? 0 : location.getChunk().getZ();
		CitizensListener.chunkMinX[i] = x - 1;
		CitizensListener.chunkMaxX[i] = x + 1;
		CitizensListener.chunkMinZ[i] = z - 1;
		CitizensListener.chunkMaxZ[i] = z + 1;
	}

	/** Before the start: without a central post office the service is blocked. */
	public static void checkStartBlocked() {
		VA_postal.startBlocked = Util.parseLocation(get_central_po_location()) == null;
		if (VA_postal.startBlocked) {
			Util.serviceNotice("\u001b[31mVA_Postal start blocked - set the central post office with /setcentral first.");
		}
	}

	/**
	 * The next queue pair in turn (one that /expedite asked for first) whose route is not running
	 * and whose post office and address are open; "BZY" when there is none.
	 */
	public static synchronized String get_next_queue_task() {
		for (int i = 0; i < queuePairs.size(); i++) {
			String qp = queuePairs.get((nextPair + i) % queuePairs.size());
			if (immediate.contains(qp) && !running.contains(qp) && isOfficeOpen(queuePairOffice(qp))
					&& isAddressOpen(queuePairOffice(qp), queuePairAddress(qp))) {
				return qp;
			}
		}
		for (int i = 0; i < queuePairs.size(); i++) {
			String qp = queuePairs.get(nextPair % queuePairs.size());
			nextPair = (nextPair + 1) % queuePairs.size();
			if (!running.contains(qp) && isOfficeOpen(queuePairOffice(qp)) && isAddressOpen(queuePairOffice(qp), queuePairAddress(qp))) {
				return qp;
			}
		}
		return "BZY";
	}

	/** The route of the queue pair starts, or ends (its cool-down counts from its end). */
	public static synchronized void markRoute(String qp, boolean start, boolean run, boolean end) {
		if (start) {
			running.add(qp);
			immediate.remove(qp);
		}
		if (end) {
			running.remove(qp);
		}
		lastRuns.put(qp, System.currentTimeMillis() / 1000);
	}

	/** The route cannot run (a waypoint is missing): it waits its cool-down again. */
	public static synchronized void abortRoute(String po, String addr, boolean state) {
		String qp = queuePair(po, addr);
		running.remove(qp);
		immediate.remove(qp);
		lastRuns.put(qp, System.currentTimeMillis() / 1000);
	}

	/** The route waits that many seconds more (it is being edited). */
	public static synchronized void delayRoute(String po, String addr, int seconds) {
		lastRuns.put(queuePair(po, addr), System.currentTimeMillis() / 1000 + seconds);
	}

	public static synchronized void setNpcSlot(String qp, int id) {
		npcSlots.put(qp, id);
	}

	public static synchronized boolean hasNpcSlot(String qp) {
		return npcSlots.containsKey(qp);
	}

	public static synchronized int npcSlot(String qp) {
		Integer id = npcSlots.get(qp);
		return id == null ? -1 : id;
	}

	/** The last run of the queue pair, in epoch seconds; 0 before the first. */
	public static synchronized long lastRun(String qp) {
		Long time = lastRuns.get(qp);
		return time == null ? 0 : time;
	}

	/** The queue pair runs at once, without its cool-down (/expedite). */
	public static synchronized boolean isExpedited(String qp) {
		return immediate.contains(qp);
	}

	public static synchronized void expedite(String qp) {
		immediate.add(qp);
	}

	public static boolean isQueuePair(String qp) {
		return queuePairs.contains(qp);
	}

	/** The postman is at the address: he delivers its letters. */
	public static void postmanAtAddress(String qp) {
		Util.debugMessage("\u001b[34mPostMan at " + queuePairAddress(qp) + " of " + queuePairOffice(qp));
		ChestManip.deliver(queuePairOffice(qp), queuePairAddress(qp));
	}

	/** At each start: with Towny on, the towns' mayors become their post offices' owners. */
	public static void updateMayors() {
		if (VA_postal.townyHooked && VA_postal.townyEnabled) {
			new Towny_init(VA_postal.plugin).run();
		}
	}

	/** The central postman visits the post office. */
	public static void postmasterAt(String po) {
		Util.debugMessage("\u001b[35mPostMaster at " + po);
	}
}
