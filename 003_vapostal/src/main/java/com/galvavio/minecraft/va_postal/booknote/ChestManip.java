package com.galvavio.minecraft.va_postal.booknote;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * The mail chests of the post offices and addresses. No chest is a postal chest yet, so nothing is
 * protected or carried.
 */
public class ChestManip {

	public static void A0001() {
	}

	public static boolean A0002() {
		return false;
	}

	public static void A0003() {
	}

	public static void A0003(int id) {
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
