// Stand-in for Citizens' net.citizensnpcs.api.CitizensAPI: static access to the enabled Citizens plug-in's NPC
// registry.
package net.citizensnpcs.api;

import net.citizensnpcs.Citizens;
import net.citizensnpcs.api.npc.NPCRegistry;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public final class CitizensAPI {
    private CitizensAPI() {
    }

    /** The registry of the enabled Citizens, or null while none is enabled. */
    public static NPCRegistry getNPCRegistry() {
        Plugin plugin = Bukkit.getServer().getPluginManager().getPlugin("Citizens");
        return plugin instanceof Citizens citizens && citizens.isEnabled() ? citizens.getNPCRegistry() : null;
    }
}
