package com.galvavio.minecraft.va_postal.booknote;

import com.galvavio.minecraft.va_postal.VA_postal;
import com.galvavio.minecraft.va_postal.common.Util;
import com.galvavio.minecraft.va_postal.config.GetConfig;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;

/**
 * The mail: letters are written books whose title names the player they are for, delivered to the
 * address that player owns. A postal chest stands within 3 blocks of the central post office, a
 * post office or an address, and carries a sign: "[Post]", the place, its owner, and its state. The
 * post offices' chests are drop boxes (books go in, nobody takes them out); an address's chest
 * opens, but only its owner takes letters out of it, and his click on its sign opens or closes the
 * address for the postman. The postmaster carries the letters between the post offices and the
 * central one, the postmen from their post office to the addresses. Only in bypass mode (/postal
 * bypass) may the chests and signs be broken.
 */
public class ChestManip {

	/**
	 * The search is a cube of 7 by 7 by 7 blocks around the configured spot (-3 to +3 on each
	 * axis), so a postal chest must stand within 3 blocks of it on every axis.
	 */
	private static final int REACH = 3;

	/** The central post office's chest, or null. */
	public static void findCentralChest() {
		// Stays null when the location does not parse or no chest is in reach.
		VA_postal.centralChest = chestNear(GetConfig.get_central_po_location());
	}

	/** The chests keep their own letters in the world, so there is nothing to copy. */
	public static boolean copyInventories() {
		return true;
	}

	/** Nothing to back up: the chests keep their own letters in the world. */
	public static void backupInventories() {
	}

	/** The chest of the post office in slot id, or null. */
	public static void findLocalChest(int id) {
		VA_postal.localChests[id] = chestNear(VA_postal.townLocations[id]);
	}

	/**
	 * The postmaster at the post office of stown: its letters for other towns go to the central
	 * chest, and the central chest's letters for this town come to its chest.
	 */
	public static void exchangeMail(int id, String stown) {
		Inventory local = VA_postal.localChests[id];
		Inventory central = VA_postal.centralChest;
		if (local == null || central == null) {
			return;
		}
		// Outgoing letters leave before incoming ones arrive, which frees slots in the post
		// office's chest first. Neither move touches the other's letters: out takes only letters
		// for other towns, in only letters for stown.
		int out = move(local, central, stown, null, false);
		int in = move(central, local, stown, null, true);
		if (VA_postal.logCentral && out + in > 0) {
			Util.consoleMessage("\u001b[35mCentral: " + out + " letters out of and " + in + " into " + stown);
		}
		refresh(local);
		refresh(central);
	}

	/** The postman at the address: the letters for its owner go from the post office's chest to it. */
	public static int deliver(String po, String addr) {
		Inventory local = chestNear(GetConfig.officeLocation(po));
		Inventory box = chestNear(GetConfig.addressLocation(po, addr));
		if (local == null || box == null) {
			return 0;
		}
		int delivered = move(local, box, po, addr, true);
		if (VA_postal.logPostman && delivered > 0) {
			Util.consoleMessage("\u001b[32mPostMan: " + delivered + " letters to " + po + ", " + addr);
		}
		refresh(local);
		refresh(box);
		return delivered;
	}

	/**
	 * All the mail at once, as the postmaster's and the postmen's rounds would move it: each post
	 * office's letters for other towns to the central chest, the central chest's letters to their
	 * towns, and each post office's letters to its open addresses; the number of letters moved.
	 */
	public static int distribute() {
		Inventory central = chestNear(GetConfig.get_central_po_location());
		int moved = 0;
		// Pass 0 gathers every post office's outgoing letters into the central chest before pass 1
		// hands any out. A letter from A to B therefore arrives in one call whatever order
		// postOffices() lists the towns in.
		for (int pass = 0; pass < 2; pass++) {
			for (String town : GetConfig.postOffices()) {
				Inventory local = chestNear(GetConfig.officeLocation(town));
				if (local != null && central != null) {
					// Each post office's sign is refreshed after its own move; the central sign is
					// refreshed once, after both passes.
					moved += pass == 0 ? move(local, central, town, null, false) : move(central, local, town, null, true);
					refresh(local);
				}
			}
		}
		if (central != null) {
			refresh(central);
		}
		// Deliveries run after both passes, so letters that just reached a post office go on to
		// their addresses in the same call. Closed addresses are skipped, and deliver refreshes
		// both signs itself.
		for (String town : GetConfig.postOffices()) {
			for (String address : GetConfig.addresses(town)) {
				moved += GetConfig.isAddressOpen(town, address) ? deliver(town, address) : 0;
			}
		}
		return moved;
	}

	/** The letters in an address's chest. */
	public static int letters(String po, String addr) {
		Inventory box = chestNear(GetConfig.addressLocation(po, addr));
		int letters = 0;
		// Counts only written books whose title names a player with an address. The sign counts
		// every written book, so the two numbers can differ. A missing chest gives 0.
		for (int slot = 0; box != null && slot < box.getSize(); slot++) {
			letters += addressOf(box.getItem(slot)) == null ? 0 : 1;
		}
		return letters;
	}

	/**
	 * Moves the letters whose addressee lives (or, with here false, does not live) in the town, and
	 * at the address when one is given; the number moved. A letter that does not fit stays.
	 */
	private static int move(Inventory from, Inventory to, String town, String address, boolean here) {
		int moved = 0;
		for (int slot = 0; slot < from.getSize(); slot++) {
			String[] place = addressOf(from.getItem(slot));
			// With here true only letters for town pass, with here false only letters for other
			// towns. A non-null address narrows this to that one address.
			if (place == null || place[0].equals(town) != here || (address != null && !place[1].equals(address))) {
				continue;
			}
			int free = firstEmpty(to);
			// The destination is full: the remaining letters stay where they are, and the count
			// covers only those that moved.
			if (free < 0) {
				break;
			}
			// The same ItemStack goes into the destination before its old slot is cleared.
			to.setItem(free, from.getItem(slot));
			from.setItem(slot, null);
			moved++;
		}
		return moved;
	}

	/** The address (town, address) of the letter's addressee, or null when it is no letter. */
	private static String[] addressOf(ItemStack stack) {
		// Only written books are letters; other items, such as writable books, stay where they
		// lie.
		if (stack == null || stack.getType() != Material.WRITTEN_BOOK) {
			return null;
		}
		// The cast holds because the type was checked above. An untitled book is no letter, and
		// surrounding spaces in the title are ignored.
		String title = ((BookMeta) stack.getItemMeta()).getTitle();
		return title == null ? null : GetConfig.addressOf(title.trim());
	}

	/**
	 * The first null slot, or -1 when every slot is filled; a slot holding a partial stack does
	 * not count as free.
	 */
	private static int firstEmpty(Inventory inventory) {
		for (int slot = 0; slot < inventory.getSize(); slot++) {
			if (inventory.getItem(slot) == null) {
				return slot;
			}
		}
		return -1;
	}

	private static Inventory chestNear(String slocation) {
		Block chest = chestBlockNear(Util.parseLocation(slocation));
		// The cast holds because chestBlockNear returns only blocks whose state is a Chest.
		return chest == null ? null : ((Chest) chest.getState()).getInventory();
	}

	private static Block chestBlockNear(Location location) {
		if (location == null) {
			return null;
		}
		// The lowest layer is scanned first, then the smallest x, then the smallest z. When
		// several chests are in reach, the first one found in that order is the postal chest.
		for (int dy = -REACH; dy <= REACH; dy++) {
			for (int dx = -REACH; dx <= REACH; dx++) {
				for (int dz = -REACH; dz <= REACH; dz++) {
					Block block = at(location, dx, dy, dz);
					if (block.getState() instanceof Chest) {
						return block;
					}
				}
			}
		}
		return null;
	}

	private static Block at(Location location, int dx, int dy, int dz) {
		return new Location(location.getWorld(), location.getX() + dx, location.getY() + dy, location.getZ() + dz)
				.getBlock();
	}

	/**
	 * The place whose chest this is: {"central"}, {"office", town} or {"address", town, address};
	 * null for a chest that is not the postal chest of a place.
	 */
	private static String[] placeOf(Block chest) {
		if (chest == null || !(chest.getState() instanceof Chest)) {
			return null;
		}
		// Addresses are tried before their post office, and post offices before the central one. A
		// chest in reach of several places counts as the first match, so an address wins over a
		// post office.
		for (String town : GetConfig.postOffices()) {
			for (String address : GetConfig.addresses(town)) {
				if (same(chest, chestBlockNear(Util.parseLocation(GetConfig.addressLocation(town, address))))) {
					return new String[] { "address", town, address };
				}
			}
			if (same(chest, chestBlockNear(Util.parseLocation(GetConfig.officeLocation(town))))) {
				return new String[] { "office", town };
			}
		}
		if (same(chest, chestBlockNear(Util.parseLocation(GetConfig.get_central_po_location())))) {
			return new String[] { "central" };
		}
		return null;
	}

	private static boolean same(Block a, Block b) {
		// Block locations sit on whole coordinates, so a distance under 0.5 means the same block.
		// Worlds are compared by identity.
		return b != null && a.getLocation().getWorld() == b.getLocation().getWorld()
				&& a.getLocation().distance(b.getLocation()) < 0.5;
	}

	/** The block beside (one block from) this one that is a sign (chest) when wantSign (not). */
	private static Block beside(Block block, boolean wantSign) {
		if (block == null) {
			return null;
		}
		// East and west first, then south and north, then above and below; the first match wins.
		int[][] sides = { { 1, 0, 0 }, { -1, 0, 0 }, { 0, 0, 1 }, { 0, 0, -1 }, { 0, 1, 0 }, { 0, -1, 0 } };
		for (int[] side : sides) {
			Block next = at(block.getLocation(), side[0], side[1], side[2]);
			if (wantSign ? next.getState() instanceof Sign : next.getState() instanceof Chest) {
				return next;
			}
		}
		return null;
	}

	public static Block findSignForChest(Block chest) {
		return beside(chest, true);
	}

	public static Block findChestForSign(Block sign) {
		return beside(sign, false);
	}

	/**
	 * Level 0: the sign belongs to a postal chest. Level 2: that chest is a post office's drop box
	 * (books go in, nothing comes out by hand).
	 */
	public static boolean checkAccess(Block sign, int level) {
		String[] place = sign == null ? null : placeOf(findChestForSign(sign));
		// Levels 0 and 1 accept any postal chest's sign. Level 2 and higher accept only a post
		// office's or the central chest's sign.
		return place != null && (level < 2 || !"address".equals(place[0]));
	}

	/** Puts a letter into the chest of the sign; false when it names no player with an address or the chest is full. */
	public static boolean addBook(Block sign, ItemStack book) {
		Block chest = findChestForSign(sign);
		// The chest is not checked to be a postal one; the book must name a player who has an
		// address.
		if (chest == null || addressOf(book) == null) {
			return false;
		}
		Inventory inventory = ((Chest) chest.getState()).getInventory();
		int free = firstEmpty(inventory);
		if (free < 0) {
			return false;
		}
		inventory.setItem(free, book);
		updateSign(chest);
		return true;
	}

	/**
	 * A left click on a postal chest: an address's chest without an owner becomes the clicking
	 * player's. True (the chest may be broken) only in bypass mode.
	 */
	public static boolean claimChest(Block chest, Player player) {
		String[] place = placeOf(chest);
		// Only an owner of exactly "none" counts as no owner.
		if (place != null && "address".equals(place[0]) && "none".equals(GetConfig.addressOwner(place[1], place[2]))) {
			GetConfig.setAddressOwner(place[1], place[2], player.getName());
			Util.sendMessage(player, "&aThe mailbox of " + Util.capitalizeWord(place[1]) + " " + Util.capitalizeWord(place[2]) + " is yours.");
		}
		// The answer does not depend on whether the chest was claimed.
		return VA_postal.bypassActive;
	}

	/** Writes the chest's sign: [Post], the place, its owner, its state and letters. */
	public static void updateSign(Block chest) {
		Block signBlock = findSignForChest(chest);
		String[] place = placeOf(chest);
		if (signBlock == null || place == null) {
			return;
		}
		Sign sign = (Sign) signBlock.getState();
		int letters = 0;
		// Every written book counts here, including books whose title names no address.
		for (ItemStack stack : ((Chest) chest.getState()).getInventory().getContents()) {
			if (stack != null && stack.getType() == Material.WRITTEN_BOOK) {
				letters++;
			}
		}
		sign.setLine(0, "[Post]");
		if ("address".equals(place[0])) {
			sign.setLine(1, Util.capitalizeWord(place[1]) + " " + Util.capitalizeWord(place[2]));
			sign.setLine(2, GetConfig.addressOwner(place[1], place[2]));
			sign.setLine(3, (GetConfig.isAddressOpen(place[1], place[2]) ? "Open" : "Closed") + ", " + letters + " mail");
		} else {
			sign.setLine(1, "central".equals(place[0]) ? "Central" : "Post office " + Util.capitalizeWord(place[1]));
			sign.setLine(2, "central".equals(place[0]) ? "-" : GetConfig.officeOwner(place[1]));
			sign.setLine(3, "Drop box, " + letters + " mail");
		}
		// Without update() the new lines are never written to the sign in the world.
		sign.update();
	}

	/**
	 * A left click on a postal sign: its address's owner opens or closes the address for the
	 * postman. True (the sign may be broken) only in bypass mode.
	 */
	public static boolean tryToggleSign(Block sign, Player player) {
		Block chest = findChestForSign(sign);
		String[] place = placeOf(chest);
		if (place != null && "address".equals(place[0])
				&& player.getName().equalsIgnoreCase(GetConfig.addressOwner(place[1], place[2]))) {
			boolean open = !GetConfig.isAddressOpen(place[1], place[2]);
			GetConfig.setAddressOpen(place[1], place[2], open);
			updateSign(chest);
			Util.sendMessage(player, "&eYour address is " + (open ? "open" : "closed") + " for the postman.");
		}
		return VA_postal.bypassActive;
	}

	/** A postal chest closes: its sign shows its letters. */
	public static void saveChest(Player player, Inventory inventory) {
		refresh(inventory);
	}

	/** The sign of the chest that holds the inventory shows its letters. */
	private static void refresh(Inventory inventory) {
		// An inventory whose holder is not a Chest, such as a double chest's, gets no sign update.
		if (inventory.getHolder() instanceof Chest) {
			updateSign(((Chest) inventory.getHolder()).getBlock());
		}
	}

	public static boolean isPostalChest(Inventory inventory) {
		return inventory.getHolder() instanceof Chest && placeOf(((Chest) inventory.getHolder()).getBlock()) != null;
	}

	/** Only an address's owner (or an admin in admin mode) takes a letter out of a postal chest. */
	public static boolean handleBookClick(Inventory inventory, ItemStack book, int slot, Player player) {
		// The holder must be a Chest. Admin mode lets through only ops; a post office's or the
		// central chest refuses everyone else.
		String[] place = placeOf(((Chest) inventory.getHolder()).getBlock());
		if (VA_postal.adminActive && player.isOp()) {
			return true;
		}
		if (place != null && "address".equals(place[0])
				&& player.getName().equalsIgnoreCase(GetConfig.addressOwner(place[1], place[2]))) {
			return true;
		}
		Util.sendMessage(player, "&cOnly the owner takes the mail out of this chest.");
		return false;
	}
}
