package com.galvavio.minecraft.va_gpsTowny;

import com.palmergames.bukkit.towny.Towny;
import com.galvavio.minecraft.va_gpsTowny.cache.Pcache;
import com.galvavio.minecraft.va_gpsTowny.commands.Cmdexecutor;
import com.galvavio.minecraft.va_gpsTowny.commands.Confirm;
import com.galvavio.minecraft.va_gpsTowny.common.Util;
import com.galvavio.minecraft.va_gpsTowny.config.Config;
import com.galvavio.minecraft.va_gpsTowny.config.GetConfig;
import com.galvavio.minecraft.va_gpsTowny.config.P_Towny;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plugin entry point. The running instance and the Towny and Vault hooks are kept in static fields
 * so that other classes can reach them without holding a reference.
 */
public class VA_gpsTowny extends JavaPlugin {

 public VA_gpsTowny() {
 }

 // ---------------------------------------------------------------------------------------------
 //   S T A R T U P
 // ---------------------------------------------------------------------------------------------

 public static VA_gpsTowny  plugin = null;

 private static boolean enabled = false;

 private Cmdexecutor commandExecutor;

 @Override
 public void onEnable() {
  // This must be set first. Later steps reach the server through VA_gpsTowny.plugin, and
  // Pcache.initialize reads it too.
  plugin = this;

  enabled = false;

  Config.addDefaults();                               //  initialize defaults concerning config.yml

  GetConfig.getValues();

  // On false, onEnable stops here: commands are never bound, the listener is never registered,
  // Pcache is never allocated, and enabled stays false, so onDisable stays silent.
  if (!VA_gpsTowny.plugin.hookTowny()) return;        // hook towny; stop loading the plugin if it is missing

  hookVault();                                        // hook vault for permissions

  VA_gpsTowny.plugin.getServer().getPluginManager().registerEvents(new Confirm(this), this);

  commandExecutor = new Cmdexecutor(this);
  this.getCommand("gps").setExecutor(commandExecutor);
  this.getCommand("gpst").setExecutor(commandExecutor);

  // The cache is sized from the server's max player count, so this needs plugin to be set
  // already.
  Pcache.initialize();

  // Set only once every step above has completed. onDisable checks it.
  enabled = true;

 }

 // =============================================================================================================================
 // ==== T O W N Y / V A U L T    S T U F F
 // =============================================================================================================================

 public static boolean townyHooked = false;
 private synchronized boolean hookTowny() {

  // Reset first so that a failed or repeated enable leaves it false. handleCommand ignores every
  // command until it is true.
  townyHooked = false;

  findTowny();

  if (towny != null) {
   // P_Towny runs 5 ticks later, not now. The scheduler returns -1 when the task could not be
   // scheduled, and that counts as a failed hook.
   int task = getServer().getScheduler().scheduleSyncDelayedTask(this, new P_Towny(this), 5L );
   if (task == -1) {
    Util.printToConsole("\033[31m[gpsTowny] Cannot find Towny, aborted.");
    townyHooked = false;
    return false;
   }
   Util.printToConsole("\033[32m[gpsTowny] Using Towny.");
   townyHooked = true;
   return true;
  } else {
   Util.printToConsole("\033[31m[gpsTowny] Cannot find Towny, aborted.");
   townyHooked = false;
   return false;
  }
 }
 // -----------------------------------------------------------------------------------------------------------------------------
 //  Towny plugin hook methods
 // -----------------------------------------------------------------------------------------------------------------------------
 public synchronized void findTowny() {
  Plugin p;
  PluginManager pm = getServer().getPluginManager();
  p = pm.getPlugin("Towny");
  if (p != null && p instanceof Towny) {
   towny =(Towny)p;
  }
 }

 public static Towny towny = null;
 public Towny getTowny() {
  return towny;
 }

 // -----------------------------------------------------------------------------------------------------------------------------
 //  Vault plugin hook (for permissions)
 // -----------------------------------------------------------------------------------------------------------------------------
 public static net.milkbowl.vault.permission.Permission permission = null;

 private boolean hookVault() {
  try {
   // This probes for the Vault class. When it is absent, permission is null and checkPermission
   // uses Bukkit's own permission checks.
   Class.forName("net.milkbowl.vault.permission.Permission");
  } catch (ClassNotFoundException e) {
   permission = null;
   Util.printToConsole("\033[33m[gpsTowny] Using Bukkit for permissions.");
   return false;
  }
  RegisteredServiceProvider<net.milkbowl.vault.permission.Permission> rsp = null;
  rsp = this.getServer().getServicesManager().getRegistration(net.milkbowl.vault.permission.Permission.class);
  // Vault present but no permission provider registered: Bukkit's own checks, as without Vault.
  if (rsp == null) {
   permission = null;
   Util.printToConsole("\033[33m[gpsTowny] Using Bukkit for permissions.");
   return false;
  }
  permission = rsp.getProvider();
  Util.printToConsole("\033[32m[gpsTowny] Using Vault for permissions hook.");
  return true;
 }

 // -----------------------------------------------------------------------------------------------------------------------------
 //  Permissions check  (compatible with vault hook)
 // -----------------------------------------------------------------------------------------------------------------------------

 public static boolean checkPermission(Player player) {
  // Checks in order: GetConfig.getNoPerms(), operator, admin node, gps node, then an extra node from
  // GetConfig.getCustomPerm(), which is skipped when empty. Both branches test the same nodes.
  if (GetConfig.getNoPerms()) return true;
  if (player.isOp()) return true;
  if (permission != null) {
   if (permission.has(player, "gpstowny.admin")) return true;
   if (permission.has(player, "gpstowny.gps")) return true;
   if (!GetConfig.getCustomPerm().isEmpty()) {
    if (permission.has(player, GetConfig.getCustomPerm())) {
     return true;
    }
   }
  } else {
   if (player.hasPermission("gpstowny.admin")) return true;
   if (player.hasPermission("gpstowny.gps")) return true;
   if (!GetConfig.getCustomPerm().isEmpty()) {
    if (player.hasPermission(GetConfig.getCustomPerm())) {
     return true;
    }
   }
  }
  return false;
 }

 @Override
 public void onDisable() {
  // Printed only if onEnable ran through every step.
  if (enabled)Util.printToConsole("[gpsTowny] stopped");
 }

}
