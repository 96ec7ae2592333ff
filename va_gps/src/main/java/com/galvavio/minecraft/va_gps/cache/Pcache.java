package com.galvavio.minecraft.va_gps.cache;

import com.galvavio.minecraft.va_gps.VA_gps;

import org.bukkit.entity.Player;

/**
 * Parallel arrays indexed by the same slot, one slot per player. Slot 0 is never used. Names are
 * stored lower-cased.
 */
public class Pcache {
	public static String[] player;		// player name for cached records.
	public static String[] cmd_pend; 	// last command held pending confirmation
	public static int[] cmd_stmp;		// time that last command was entered
	public static boolean[] in_use;
	
	// If player is found in cache, return index
	public static int get_index_by_plr(Player p_player){
    	String splayer = p_player.getName().toLowerCase().trim();
    	if (!splayer.isEmpty()) return get_index_by_plr(splayer);
    	return -1;
	}

	
	// if player is found in cache, return index
	public static int get_index_by_plr(String splayer){
		splayer = splayer.toLowerCase().trim();
		// Searches from slot 1 and stops at the first null slot. Slots are filled in order, so a
		// null marks the end of the used range. A cleared slot holds "" rather than null and does
		// not stop the search.
		for (int i=1; i < player.length; i++) {
			if (player[i] == null) return -1;
			if (player[i].trim().equalsIgnoreCase(splayer)) {
				return i;
			}
		}
		return -1;
	}
	
	
	// Find or create storage index
	public static int get_new_or_existing_index(Player p_player) {
    	String splayer = p_player.getName().toLowerCase().trim();
    	if (!splayer.isEmpty()) return get_new_or_existing_index(splayer);
    	return -1;
	}


	
	// Find or create storage index
	public static int get_new_or_existing_index(String splayer) {
		// Reuses the player's existing slot when there is one. Otherwise it takes the first null
		// slot or the first slot with in_use false. Returns -1 when every slot from 1 up is taken.
		int index = get_index_by_plr(splayer);
		if (index == -1) {
			// New user. Find or make new storage
			int i=1;
			while (i < player.length) {
				if (player[i] == null) {
					// player slot never used
					player[i] = splayer;
					in_use[i] = true;
					index = i;
					break;					
				} else if (!in_use[i]) {
					// player slot not in use (i.e. free)
					player[i] = splayer;
					in_use[i] = true;
					index = i;
					break;
				}
				i++; // next player slot.
			} // while (i < player.length)
		}  // index == -1
		return index;
	}


	public static void set_in_use(Player p_player, boolean value) {
    	String splayer = p_player.getName().toLowerCase().trim();
    	if (!splayer.isEmpty()) {
    		set_in_use(splayer, value);
    	}
	}

	
	public static void set_in_use(String splayer, boolean value) {
		int index = get_index_by_plr(splayer);
		if (index == -1) return;
		in_use[index] = value;
	}

	
	public static boolean is_in_use(Player p_player) {
    	String splayer = p_player.getName().toLowerCase().trim();
    	if (!splayer.isEmpty()) {
    		return is_in_use(splayer);
    	}
    	return false;
	}
	
	
	public static boolean is_in_use(String splayer) {
		int index = get_index_by_plr(splayer);
		// The empty check is made after the lookup.
		if ((index == -1) || splayer.isEmpty()) return false;
		return in_use[index];
	}
	
	
	// One time - at program start
	public static void init_arrays() {
		// Sized one over the server's maximum player count, because slot 0 is skipped, so every
		// player gets a slot.
		int size = VA_gps.plugin.getServer().getMaxPlayers() + 1;
		player = new String[size];
		cmd_pend = new String[size];
		cmd_stmp = new int[size];
		in_use = new boolean[size];
	}
	
	
	// free up array element for planned recycle
	public static void clear_index(int index) {
		// Stores "" rather than null, so later lookups keep searching past this slot, and new
		// players can reuse it because in_use is false.
		player[index] = "";
		cmd_pend[index] = "";
		cmd_stmp[index] = 0;
		in_use[index] = false;
	}

	
}
