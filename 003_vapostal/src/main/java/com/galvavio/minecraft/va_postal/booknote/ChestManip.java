package com.galvavio.minecraft.va_postal.booknote;

import com.galvavio.minecraft.va_postal.VA_postal;
import com.galvavio.minecraft.va_postal.common.Util;
import com.galvavio.minecraft.va_postal.config.GetConfig;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * The mail chests of the post offices and addresses: a chest beside (within 3 blocks of) the post
 * office's location. The mail itself is not carried yet, and no chest is protected.
 */
public class ChestManip {

	/** The central post office's chest, or null. */
	public static void A0001() {
		VA_postal.centralChest = chestNear(GetConfig.get_central_po_location());
	}

	public static boolean A0002() {
		return false;
	}

	public static void A0003() {
	}

	/** The chest of the post office in slot id, or null. */
	public static void A0003(int id) {
		VA_postal.localChests[id] = chestNear(VA_postal.townLocations[id]);
	}

	private static Inventory chestNear(String slocation) {
		Location location = Util.A0003(slocation);
		if (location == null) {
			return null;
		}
		for (int dy = -3; dy <= 3; dy++) {
			for (int dx = -3; dx <= 3; dx++) {
				for (int dz = -3; dz <= 3; dz++) {
					Block block = new Location(location.getWorld(), location.getX() + dx, location.getY() + dy,
							location.getZ() + dz).getBlock();
					if (block.getState() instanceof Chest) {
						return ((Chest) block.getState()).getInventory();
					}
				}
			}
		}
		return null;
	}

	public static void A0001(int id, String stown) {
	}

	public static Block findSignForChest(Block chest) {
		return null;
	}

	public static Block findChestForSign(Block sign) {
		return null;
	}

	public static boolean checkAccess(Block sign, int level) {
		return false;
	}

	public static boolean addBook(Block sign, ItemStack book) {
		return false;
	}

	public static boolean claimChest(Block chest, Player player) {
		return true;
	}

	public static void updateSign(Block chest) {
	}

	public static boolean tryToggleSign(Block sign, Player player) {
		return true;
	}

	public static void saveChest(Player player, Inventory inventory) {
	}

	public static boolean isPostalChest(Inventory inventory) {
		return false;
	}

	public static boolean handleBookClick(Inventory inventory, ItemStack book, int slot, Player player) {
		return true;
	}
}
