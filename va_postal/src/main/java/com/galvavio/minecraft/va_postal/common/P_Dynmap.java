package com.galvavio.minecraft.va_postal.common;

import com.galvavio.minecraft.va_postal.VA_postal;
import com.galvavio.minecraft.va_postal.config.GetConfig;

import net.citizensnpcs.api.npc.NPC;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.dynmap.markers.Marker;
import org.dynmap.markers.MarkerSet;

/**
 * The postmen's markers on dynmap, in the marker set "postal": "postal_central" for the central
 * postman, "postal_<id>" for the local postman of slot id. Every member does nothing while dynmap
 * is off or the set is not made yet (initMarkerSet makes it when the service starts).
 */
public class P_Dynmap {
	
	/**
	 * All postal markers live in this one set, so removeMarkers and findMarker only ever see the
	 * postmen's markers.
	 */
	static final String setId = "postal";
	static final String centralId = "postal_central";
	static final String centralIcon = "building";
	static final String localIcon = "walk";
	
	// **********************************************************************************************************************************
	public static synchronized void removeMarkers() {
		// Service stop: every postal marker goes, the set stays (shutdown deletes it).
		if (!ready()) return;
		for (Marker marker : VA_postal.markerSet.getMarkers()) {
			marker.deleteMarker();
		}
	}
	
	// **********************************************************************************************************************************
	public static synchronized void initMarkerSet() {
		// Service start: the marker set, made once and found again on each restart.
		if (!VA_postal.dynmapEnabled) return;
		// The marker api is fetched once from dynmapApi and kept for later restarts.
		if (VA_postal.markerApi == null && VA_postal.dynmapApi != null) {
			VA_postal.markerApi = VA_postal.dynmapApi.getMarkerAPI();
		}
		if (VA_postal.markerApi == null) {
			Util.consoleMessage("\u001b[33m[Postal] Dynmap has no marker api, no markers.");
			return;
		}
		
		MarkerSet set = VA_postal.markerApi.getMarkerSet(setId);
		// The set is made only when getMarkerSet finds no "postal" set. A restart therefore reuses
		// the set and its markers and never makes a second set with the same id.
		if (set == null) {
			set = VA_postal.markerApi.createMarkerSet(setId, "VA Postal", null, false);
		}
		if (set == null) {
			Util.consoleMessage("\u001b[33m[Postal] Unable to create the dynmap marker set.");
			return;
		}
		// The set is stored only once it exists, so ready() stays false when the api or the set
		// could not be had.
		VA_postal.markerSet = set;
		VA_postal.dynmapHooked = true;
		Util.debugMessage("\u001b[34mDynmap: marker set '" + setId + "' ready");
	}
	
	// **********************************************************************************************************************************
	public static synchronized void addCentralMarker(String slocation, String label) {
		// The central postman, where he is made.
		if (!ready()) return;
		place(centralId, label, Util.parseLocation(slocation), centralIcon);
	}
	
	// **********************************************************************************************************************************
	public static synchronized void moveCentralMarker(String stown) {
		// The central postman went to the post office of stown.
		if (!ready()) return;
		place(centralId, null, Util.parseLocation(GetConfig.officeLocation(stown)), centralIcon);
	}
	
	// **********************************************************************************************************************************
	public static synchronized void addLocalMarker(int id, String slocation, String label) {
		// A local postman, where he is made.
		if (!ready()) return;
		place(localId(id), label, Util.parseLocation(slocation), localIcon);
	}
	
	// **********************************************************************************************************************************
	public static synchronized void startRouteMarker(int id) {
		// Route start: the marker where the postman stands, labelled with his post office and address.
		if (!ready()) return;
		place(localId(id), routeLabel(id), postman(id), localIcon);
	}
	
	// **********************************************************************************************************************************
	public static synchronized void updateRouteMarker(int id, boolean door, boolean address, boolean remove) {
		// Each leg of the walk: the marker follows the postman, its label telling a stop at a door
		// or at the address. remove: the route ended, the marker goes.
		if (!ready()) return;
		if (remove) {
			Marker marker = VA_postal.markerSet.findMarker(localId(id));
			// A marker that is already gone is no error.
			if (marker != null) marker.deleteMarker();
			return;
		}
		
		String label = routeLabel(id);
		if (door) {
			label = label + " (at a door)";
		} else if (address) {
			label = label + " (delivering)";
		}
		place(localId(id), label, postman(id), localIcon);
	}
	
	// **********************************************************************************************************************************
	private static boolean ready() {
		return VA_postal.dynmapEnabled && VA_postal.markerSet != null && VA_postal.markerApi != null;
	}
	
	private static String localId(int id) {
		// Slot 3 gives "postal_3", which can never equal the central id "postal_central".
		return setId + "_" + id;
	}
	
	private static String routeLabel(int id) {
		// Both arrays are indexed by slot and may be missing or shorter. With no office name the
		// label is "PostMan"; with no address it is the office alone; otherwise it is "office,
		// address", each passed through formatName.
		String office = VA_postal.officeNames == null || id < 0 || id >= VA_postal.officeNames.length ? null : VA_postal.officeNames[id];
		String addr = VA_postal.addressNames == null || id < 0 || id >= VA_postal.addressNames.length ? null : VA_postal.addressNames[id];
		if (office == null) return "PostMan";
		if (addr == null) return VA_postal.formatName(office);
		return VA_postal.formatName(office) + ", " + VA_postal.formatName(addr);
	}
	
	private static Location postman(int id) {
		// Where the postman stands while spawned, else where his route started.
		if (VA_postal.npcs != null && id >= 0 && id < VA_postal.npcs.length) {
			NPC npc = VA_postal.npcs[id];
			// A postman who is not spawned, or who has no entity, is placed where his route
			// started; with neither, null is returned and place leaves the marker.
			if (npc != null && npc.isSpawned()) {
				Entity entity = npc.getBukkitEntity();
				if (entity != null) return entity.getLocation();
			}
		}
		if (VA_postal.spawnLocations != null && id >= 0 && id < VA_postal.spawnLocations.length) {
			return VA_postal.spawnLocations[id];
		}
		return null;
	}
	
	private static void place(String markerId, String label, Location location, String icon) {
		// Moves the marker there (and relabels it unless label is null), or makes it. A place that
		// does not parse, or whose world is not loaded, leaves the marker as it is.
		if (location == null || location.getWorld() == null) return;
		String sworld = location.getWorld().getName();
		
		Marker marker = VA_postal.markerSet.findMarker(markerId);
		if (marker == null) {
			// A new marker needs a label. A null label comes from moveCentralMarker, so a central
			// marker first made by a move is called "PostMaster" and any other "PostMan".
			if (label == null) label = markerId.equals(centralId) ? "PostMaster" : "PostMan";
			VA_postal.markerSet.createMarker(markerId, label, sworld, location.getX(), location.getY(), location.getZ(),
					VA_postal.markerApi.getMarkerIcon(icon), false);
		} else {
			// A null label keeps the current one, so moving the central postman keeps the label
			// that addCentralMarker gave him.
			if (label != null) marker.setLabel(label);
			marker.setLocation(sworld, location.getX(), location.getY(), location.getZ());
		}
	}
}
