/*
 * Completes the two-step compass command. When a player with a command pending in Pcache sends a
 * lone '/', the message is swapped for that command. Any command from that player clears the
 * pending entry. On quit the player's cache slot is emptied so it can be reused.
 */
package com.galvavio.minecraft.va_gpsTowny.commands;

import com.galvavio.minecraft.va_gpsTowny.VA_gpsTowny;
import com.galvavio.minecraft.va_gpsTowny.cache.Pcache;
import com.galvavio.minecraft.va_gpsTowny.common.Util;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class Confirm implements Listener {

 // =================================================================================================================
 //   START UP
 // =================================================================================================================
 public static VA_gpsTowny plugin;
 public Confirm(VA_gpsTowny instance) {
  plugin = instance;
 }

 // =================================================================================================================
 //   A lone '/' within the timeout replaces the message with the pending command
 // =================================================================================================================

 @EventHandler(priority = EventPriority.NORMAL)
 public static void onPlayerCommand(PlayerCommandPreprocessEvent event) {
  // A command already cancelled by another listener is ignored, and its pending entry stays.
  if (event.isCancelled()) return;
  Player player = event.getPlayer();
  String splayer = player.getName().toLowerCase().trim();
  int index = Pcache.indexOf(splayer);
  // A player who never got a slot has nothing pending.
  if (index < 0) return;

  String entered_cmd = event.getMessage().toLowerCase().trim();
  // A zero time means nothing is pending.
  if (Pcache.times[index] > 0) {
   int age = (Util.currentTimeSeconds() - Pcache.times[index]);
   if (!Pcache.commands[index].isEmpty() && entered_cmd.equals("/")) {
    // age is measured in Util.currentTimeSeconds() units. At 60 or more the '/' is cancelled instead of
    // replaced.
    if (age < 60) {
     event.setMessage(Pcache.commands[index]);
    } else {
     event.setCancelled(true);
     Util.sendMessage(player, "&eConfirm timeout.");
    }
   }
   // The pending entry is cleared after any command, so it is used at most once, and typing any
   // other command discards it.
   Pcache.commands[index] = "";
   Pcache.times[index] = 0;
  }

 }

 // ==============================================================================================
 //     Clean up exiting player
 // ==============================================================================================

 @EventHandler(priority = EventPriority.MONITOR)
 public void onPlayerQuit(PlayerQuitEvent event) {
  String splayer = event.getPlayer().getName().toLowerCase().trim();
  int index = Pcache.indexOf(splayer);
  if (index < 0) return;
  // clear leaves an empty name rather than null, so indexOf keeps scanning past this slot. The
  // false active flag lets findOrAssignIndex reuse it.
  Pcache.clear(index);
 }

}
