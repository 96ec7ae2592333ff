/*
 * Finishes the confirmation step and frees cache slots. A player's bare '/' is rewritten to the
 * pending command that register_cmd() stored, if it is still fresh. When a player quits, their
 * Pcache slot is cleared so get_new_or_existing_index() can reuse it.
 */
package com.galvavio.minecraft.va_gps.commands;

import com.galvavio.minecraft.va_gps.VA_gps;
import com.galvavio.minecraft.va_gps.cache.Pcache;
import com.galvavio.minecraft.va_gps.common.Util;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class Confirm implements Listener {
	public static VA_gps plugin;
  public Confirm(VA_gps instance) {
  	plugin = instance;
  }

  
 
  @EventHandler(priority = EventPriority.NORMAL)
  public static void onPlayerCommandPreprocessEvent(PlayerCommandPreprocessEvent event){
      if(event.isCancelled()) return;
      
      Player player = event.getPlayer();
      String splayer = player.getName().toLowerCase().trim();
      int index = Pcache.get_index_by_plr(splayer);
      if (index < 0) return;
      
      // ********************************************************************
      
      String entered_cmd = event.getMessage().toLowerCase().trim(); // includes all arguments
      // A zero stamp means nothing is pending, so the command passes untouched; with a stamp, any
      // command clears it below, so typing anything other than '/' abandons the confirmation.
      if (Pcache.cmd_stmp[index] > 0) {
      	int age = Util.sys_time() - Pcache.cmd_stmp[index];

      	if (!Pcache.cmd_pend[index].isEmpty() && entered_cmd.equals("/")) {
	      	// Age is measured in Util.sys_time() units; a stamp 60 or more units old cancels the
	      	// '/' instead of running the stored command.
	      	if (age < 60) {
	      		// Replace the slash with the pending command.
	      		event.setMessage(Pcache.cmd_pend[index]);
	      	} else {
	      		// Timeout notice
	      		event.setCancelled(true);
      			Util.pinform(player, "&eConfirm timeout.");
      		}
      	}
      		
	    // clear pending command after successful use of slash or timeout
      	// or was cleared by entering something else.
	    Pcache.cmd_pend[index] = ""; 
	    Pcache.cmd_stmp[index] = 0;
      }
  }
  
  

 
  @EventHandler(priority = EventPriority.MONITOR)
  public void onPlayerQuit(PlayerQuitEvent event) {
  	String splayer = event.getPlayer().getName().toLowerCase().trim();
  	int index = Pcache.get_index_by_plr(splayer);
  	if (index < 0) return;
  	// Clearing sets in_use to false and the name to "", so the slot can be handed to another
  	// player.
  	Pcache.clear_index(index);
  }
  
  
}
