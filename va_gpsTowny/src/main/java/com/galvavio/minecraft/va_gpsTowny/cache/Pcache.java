package com.galvavio.minecraft.va_gpsTowny.cache;

import com.galvavio.minecraft.va_gpsTowny.VA_gpsTowny;

import org.bukkit.entity.Player;

// -----------------------------------------------------------------------------------------------------------------------------------------
//  THIS IS HOW TO SEARCH:
//
//  int index = Pcache.indexOf(player.getName());
// -----------------------------------------------------------------------------------------------------------------------------------------

public class Pcache {

 // ----------------------------------------------------------------------------------------------
 // Player info cache (arrays)
 // ----------------------------------------------------------------------------------------------
 public static String[] names;       // registered name for player ID
 /**
  * All four arrays share one index per player, so a slot's entries belong together.
  */
 public static String[] commands;    // arrays tied to the name indexes
 public static int[] times;          // time the pending command was registered
 public static boolean[] active;

 // -----------------------------------------------------------------------------------------------------------------------------------------
 // return the array index where the specified player is located or -1 if they are not found
 // -----------------------------------------------------------------------------------------------------------------------------------------
 public static int indexOf(Player p_player) {
  // Names are lowercased and trimmed. An empty name gets -1 and never takes a slot.
  String splayer = p_player.getName().toLowerCase().trim();
  if (!splayer.isEmpty()) return indexOf(splayer);
  else return -1;
 }

 public static int indexOf(String splayer) {
  splayer = splayer.toLowerCase().trim();
  // Slot 0 is never used. With a max player count of 20, the arrays hold 21 and indexes run
  // 1 to 20, so every player fits.
  for (int i = 1; i < names.length; i++ ) {
   // Slots are only filled at the first null or an earlier inactive slot, so nulls stay at the
   // tail and the first null ends the search.
   if (names[i] == null) {
    return -1;
   }
   // Case-insensitive match against the trimmed stored name.
   if (names[i].trim().equalsIgnoreCase(splayer)) return i;
  }
  return -1;
 }
 // -----------------------------------------------------------------------------------------------------------------------------------------
 // return the array index where the specified player is located -- OR -- reuse an inactive index -- OR -- assign a NEW index
 // -----------------------------------------------------------------------------------------------------------------------------------------
 public static int findOrAssignIndex(Player p_player) {
  String splayer = p_player.getName().toLowerCase().trim();
  if (!splayer.isEmpty()) return findOrAssignIndex(splayer);
  else return -1;
 }

 /**
  * Returns the existing index when there is one. Otherwise it takes the first null slot or the
  * first inactive slot, whichever comes first, and returns -1 when every slot holds an active
  * player.
  */
 public static int findOrAssignIndex(String splayer) {
  int index = indexOf(splayer);   // returns 1 thru N if player found, returns -1 if index not found
  if (index == -1) {
   for (int i = 1; i < names.length; i++ ) {
     if (names[i] == null) {
      names[i] = splayer;
      active[i] = true;
      index = i;
      return index;
     }
     // Only the name and the active flag are rewritten. commands and times keep whatever this slot
     // last held.
     if (active[i] == false) {
      names[i] = splayer;
      active[i] = true;
      index = i;
      return index;
     }
   }
   return index;
  } else {
   return index;
  }
 }
 // -----------------------------------------------------------------------------------------------------------------------------------------
 // set/get the active flag for the specified player
 // -----------------------------------------------------------------------------------------------------------------------------------------
 public static void setActive(Player p_player, boolean value) {
  String splayer = p_player.getName().toLowerCase().trim();
  if (!splayer.isEmpty()) setActive(splayer, value);
  else return;
 }

 public static void setActive(String splayer, boolean value) {
  int index = indexOf(splayer);
  if (index == -1) return;
  active[index] = value;
 }

 public static boolean isActive(Player p_player) {
  String splayer = p_player.getName().toLowerCase().trim();
  if (!splayer.isEmpty()) return isActive(splayer);
  else return false;
 }

 public static boolean isActive(String splayer) {
  int index = indexOf(splayer);
  // Unknown or empty names read as inactive.
  if ((index == -1) || splayer.isEmpty()) return false;
  return active[index];
 }
 // -----------------------------------------------------------------------------------------------------------------------------------------
 // Do this at startup:
 // -----------------------------------------------------------------------------------------------------------------------------------------
 public static void initialize() {
  // Calling this again discards every entry. Slot 0 is unused, so one more than the maximum
  // gives every player a slot.
  int size = VA_gpsTowny.plugin.getServer().getMaxPlayers() + 1;
  names = new String[size];
  commands = new String[size];
  times = new int[size];
  active = new boolean[size];
 }

 // -----------------------------------------------------------------------------------------------------------------------------------------
 //   clear the slot at the given index (name, pending command, time and active flag)
 // -----------------------------------------------------------------------------------------------------------------------------------------
 public static void clear(int index) {
  // A cleared name is "" rather than null, so indexOf keeps scanning past it, and
  // findOrAssignIndex can reuse it because active is false.
  names[index] = "";
  commands[index] = "";
  times[index] = 0;
  active[index] = false;
 }

}
