package com.galvavio.minecraft.va_postal.listeners;

import com.galvavio.minecraft.va_postal.VA_postal;
import com.galvavio.minecraft.va_postal.common.Util;
import com.galvavio.minecraft.va_postal.config.GetConfig;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDamageEvent;
import org.bukkit.event.block.BlockPlaceEvent;

/**
 * The route editor of /setroute, for VA_postal.watchedPlayer: the waypoints from the local post
 * office (VA_postal.editRouteTown) to the address (editRouteAddress) are kept in the store after every change. The
 * editor's blocks are not changed: a placed block marks a waypoint instead.
 */
public class PListener implements Listener {

	public static Listener listener;

	public PListener(VA_postal plugin) {
		listener = this;
	}

	@EventHandler(priority = EventPriority.HIGHEST)
	public void onBlockPlace(BlockPlaceEvent event) {
		if (event.getPlayer() == VA_postal.watchedPlayer) {
			event.setCancelled(true);
			handleEditorBlock(event.getPlayer(), event.getBlockPlaced(), false);
		}
	}

	@EventHandler(priority = EventPriority.HIGHEST)
	public void onBlockBreak(BlockBreakEvent event) {
		if (event.getPlayer() == VA_postal.watchedPlayer) {
			event.setCancelled(true);
		}
	}

	@EventHandler(priority = EventPriority.HIGHEST)
	public void onBlockDamage(BlockDamageEvent event) {
		if (event.getPlayer() == VA_postal.watchedPlayer) {
			event.setCancelled(true);
		}
	}

	/** The check scheduled with the editor: an editor whose player has left is closed. */
	public static void checkEditor() {
		Player player = VA_postal.watchedPlayer;
		if (player != null && !player.isOnline()) {
			exitEditor(player);
		}
	}

	public static void exitEditor(Player player) {
		Util.sendMessage(player, "&eRoute to " + Util.capitalizeWord(VA_postal.editRouteAddress) + " has "
				+ GetConfig.routeLength(VA_postal.editRouteTown, VA_postal.editRouteAddress) + " waypoints.");
		VA_postal.watchPlayer(false, player);
	}

	/** A click on a block marks a waypoint (CitizensListener cancels it and calls back). */
	public static boolean handleEditorClick(Player player, Block block, Action action) {
		if (block != null && (action == Action.RIGHT_CLICK_BLOCK || action == Action.LEFT_CLICK_BLOCK)) {
			CitizensListener.editorClickHandled = true;
		}
		return false;
	}

	public static void handleEditorLeftClick(Player player, Block block) {
		handleEditorBlock(player, block, false);
	}

	/**
	 * Undo removes the last waypoint; otherwise the place above the block is the next one, and a
	 * second click on the last one ends the editor.
	 */
	public static void handleEditorBlock(Player player, Block block, boolean undo) {
		List<String> route = GetConfig.route(VA_postal.editRouteTown, VA_postal.editRouteAddress);
		if (undo) {
			if (route.isEmpty()) {
				Util.sendMessage(player, "&eNo waypoint to undo.");
				return;
			}
			route.remove(route.size() - 1);
			GetConfig.setRoute(VA_postal.editRouteTown, VA_postal.editRouteAddress, route);
			Util.sendMessage(player, "&eWaypoint " + route.size() + " removed.");
			return;
		}
		String waypoint = Util.locationToString(block.getLocation().add(0, 1, 0));
		if (!route.isEmpty() && waypoint.equals(route.get(route.size() - 1))) {
			exitEditor(player);
			return;
		}
		add(player, route, route.size(), waypoint);
	}

	/** /new: the route starts over. */
	public static void newRoute(Player player) {
		GetConfig.setRoute(VA_postal.editRouteTown, VA_postal.editRouteAddress, new java.util.ArrayList<String>());
		Util.sendMessage(player, "&eNew route: no waypoints.");
	}

	/** /first: where the player stands is the first waypoint. */
	public static void firstWaypoint(Player player) {
		List<String> route = GetConfig.route(VA_postal.editRouteTown, VA_postal.editRouteAddress);
		if (!route.isEmpty()) {
			route.remove(0);
		}
		add(player, route, 0, here(player));
	}

	/** /mid: where the player stands is the next waypoint. */
	public static void midWaypoint(Player player) {
		List<String> route = GetConfig.route(VA_postal.editRouteTown, VA_postal.editRouteAddress);
		add(player, route, route.size(), here(player));
	}

	/** /last: where the player stands is the last waypoint, at the address, and the editor ends. */
	public static void lastWaypoint(Player player) {
		midWaypoint(player);
		exitEditor(player);
	}

	private static String here(Player player) {
		Location location = player.getLocation();
		return Util.locationToString(location);
	}

	private static void add(Player player, List<String> route, int index, String waypoint) {
		route.add(index, waypoint);
		GetConfig.setRoute(VA_postal.editRouteTown, VA_postal.editRouteAddress, route);
		Util.sendMessage(player, "&aWaypoint " + index + ": " + waypoint);
	}
}
