// Stand-in for the WorldGuard plug-in: there to be found by name; the plug-ins call nothing on it.
package com.sk89q.worldguard.bukkit;

import org.bukkit.plugin.java.JavaPlugin;

public class WorldGuardPlugin extends JavaPlugin {
}
