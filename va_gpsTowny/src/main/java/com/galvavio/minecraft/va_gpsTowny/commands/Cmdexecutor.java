/*
 * Handles the /gps and /gpst commands for a player. With no arguments it lists nearby towns as a
 * table. With a town name it finds the best match and stores a pending "/gpst <town> <validated>"
 * command in Pcache. With that validated form it points the player's compass at the town. Confirm
 * runs the pending command later by swapping a lone '/' for it, so a confirmed choice comes back
 * through onCommand as /gpst. The player being served is kept in the static currentPlayer, which
 * onCommand sets before handleCommand reads it.
 */
package com.galvavio.minecraft.va_gpsTowny.commands;

import com.galvavio.minecraft.va_gpsTowny.VA_gpsTowny;
import com.galvavio.minecraft.va_gpsTowny.cache.Pcache;
import com.galvavio.minecraft.va_gpsTowny.common.Util;
import com.galvavio.minecraft.va_gpsTowny.config.GetConfig;
import com.galvavio.minecraft.va_gpsTowny.config.P_Towny;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

// =====================================================================================

public class Cmdexecutor implements CommandExecutor {

 // =====================================================================================

  public static Player currentPlayer;                 //  a little bit of a hack but this eliminates having to lug it around
  public static VA_gpsTowny plugin;                   //   ""     ""       ""     ""

 // =====================================================================================

 public Cmdexecutor(VA_gpsTowny plugin) {
  Cmdexecutor.plugin = plugin;
 }

 // ---------------------------------------------------------------------------------------------------

 public static void registerConfirm(Player player, String cmd, String msg) {
  String splayer = player.getName().toLowerCase().trim();
  // Gives the player's existing slot, or takes an empty or inactive one; -1 comes back when every
  // slot is held by an active player.
  int index = Pcache.findOrAssignIndex(splayer);
  if (index >= 0) {
   Pcache.commands[index] = cmd;
   // Confirm measures its timeout from this stamp, and a stamp above zero is what marks the entry
   // as pending.
   Pcache.times[index] = Util.currentTimeSeconds();
   Util.sendMessage(player, msg);
   Util.sendMessage(player, "&ePress '/' to confirm.");
  } else {
   Util.printToConsole("[GPS] Problem finding player index <register_cmd>");
  }
 }

 // ---------------------------------------------------------------------------------------------------

 public static boolean handleCommand(boolean console, CommandSender sender, String cmd, String[] args) {
  // Without Towny nothing is done and no message is sent, yet the command still counts as handled.
  if (!VA_gpsTowny.townyHooked) return true;
  if (!VA_gpsTowny.checkPermission(currentPlayer)) {
   Util.sendMessage(currentPlayer, "Unauthorized use of /gps command");
   return true;
  }

  if (args.length == 1 &&  args[0].equals("?")) {
   Util.sendMessage(currentPlayer, "Usage: /gps [town]");
   return true;
  }

  // ------------------------------------------------------------------------
  //  Town list
  // ------------------------------------------------------------------------
  if (args.length == 0) {

   String t_list[] = P_Towny.getNearbyTowns(currentPlayer);
   if (t_list == null || t_list.length <= 0) {
    Util.sendMessage(currentPlayer, "&7&oThere are no towns to plot.");
    return true;
   }
   if (GetConfig.getSetCompass()) Util.calibrateCompass(currentPlayer);  //  optional, depending on config

   String f_dist, f_hdng, f_tblks, f_tname, f_res, f_type;

   int max_towns = GetConfig.getMaxTowns();

   Util.sendMessage(currentPlayer, "");
   Util.sendMessage(currentPlayer,"&7Dist   Cmp   Size   Res    Name                   Type");

   // Entries that are null or don't have six comma-separated fields are skipped but still use up
   // one of the max_towns rows. For example, with a maximum of 5 and one bad entry first, at most
   // four rows print.
   for (int i = 0; i < t_list.length && i < max_towns; i++) {
    if (t_list[i] == null) continue;
    // Fields are distance, name, heading, size in blocks, residents and type. The heading is shown
    // as given, and the three numbers are formatted to widths 4, 4 and 3.
    String[] parts = t_list[i].split(",");
    if (parts == null) continue;
    if (parts.length != 6) continue;
    f_dist = Util.formatNumber(Util.parseInt(parts[0]), 4);
    f_tname = pad(capitalizeWords(parts[1]), 16, "-");
    f_hdng = parts[2];
    f_tblks = Util.formatNumber(Util.parseInt(parts[3]), 4);
    f_res = Util.formatNumber(Util.parseInt(parts[4]), 3);
    f_type = capitalize(parts[5]);
    Util.sendMessage(currentPlayer, "&f" + f_dist + "  &e&l" + f_hdng + "  &2" + f_tblks + "  &2" + f_res + "    &6" + f_tname + "  &2" + f_type);
   }
   return true;
  }
  // ------------------------------------------------------------------------
  //   Actual compass pointing (the town was already matched before the confirm)
  // ------------------------------------------------------------------------
  if (args.length == 2 && args[1].trim().equals("<validated>")) {
   String stown = args[0].trim();
   Location location = P_Towny.findTownLocation(stown);
   // When no location is found the compass is left as it was and the player gets no message.
   if (location != null) {
    currentPlayer.setCompassTarget(location);
    Util.sendMessage(currentPlayer, "&6Compass successfully set to town: &f" + capitalizeWords(stown));
   }
   return true;
  }
  // ------------------------------------------------------------------------
  //   Find best match town in towny
  // ------------------------------------------------------------------------
  String match = P_Towny.findTown(currentPlayer, args[0].toLowerCase().trim());
  // The string "null" is how findTown reports no match here; no confirmation is registered then.
  if(match.equals("null")) return true;
  // Confirm puts this exact text in place of a lone '/'. It then returns as /gpst with two
  // arguments and takes the validated branch above.
  String _cmd = "/gpst " + match + " <validated>";
  String _msg = "Ready to set compass to: " + capitalizeWords(match);
  registerConfirm(currentPlayer, _cmd, _msg);

  return true;
 }

 // =====================================================================================

 public static String capitalize(String string) {
  try {
   if (string.length() <= 0) return "";
   // Only the first character is raised, so "nEW yORK" becomes "New york". A null input lands in
   // the catch and gives "".
   string = string.substring(0,1).toUpperCase() + string.substring(1).toLowerCase().trim();
   return string;
  } catch (Exception e) {
   return "";
  }
 }

 // ---------------------------------------------------------------------------------------------------

 public static String capitalizeWords(String string) {
  try {
   // Up to four underscore-separated words are capitalized and rejoined, and any later ones are
   // dropped: "a_b_c_d_e" gives "A_B_C_D".
   String[] parts = string.split("_");
   String name = capitalize(parts[0]);
   if (parts.length > 1) name += "_" + capitalize(parts[1]);
   if (parts.length > 2) name += "_" + capitalize(parts[2]);
   if (parts.length > 3) name += "_" + capitalize(parts[3]);
   return name;
  } catch (Exception e) {
   return "";
  }
 }
 // ---------------------------------------------------------------------------------------------------
 public static String pad(String input, int len, String filler) {
  try {
   input = input.trim();
   // Longer input is cut to len, and shorter input gets filler appended until it reaches at least
   // len: pad("Oslo", 8, "-") gives "Oslo----". A null input gives len copies of filler from the
   // catch.
   if (input.length() >= len) return input.substring(0, len);
   while (input.length() < len) {
    input += filler;
   }
   return input;
  } catch (Exception e) {
   String blank = "";
   for (int i = 0; i < len; i++) {
    blank += filler;
   }
   return blank;
  }
 }

 // =====================================================================================

 boolean handled = false;

 // ---------------------------------------------------------------------------------------------------

 @Override
 public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {

  // Only a player's command is handled; the console, a command block or a remote console is skipped.
  if (sender instanceof Player) {
   currentPlayer = (Player) sender;
   if (cmd.getName().equalsIgnoreCase("gps")) { handled = handleCommand(false, sender,cmd.getName(),args); }
   if (cmd.getName().equalsIgnoreCase("gpst")) { handled = handleCommand(false, sender,cmd.getName(),args); }
  }
  // For a sender that is not a player, handled keeps the value left by the last player command, or
  // false before any.
  return handled;
 }

 // =====================================================================================

}
