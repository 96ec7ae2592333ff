// Stand-in for Bukkit's org.bukkit.entity.Entity: a player, animal or other thing in a world.
package org.bukkit.entity;

import org.bukkit.Location;

public interface Entity {
    Location getLocation();

    /** Whether the entity is still in its world (a player online, an NPC's entity spawned). */
    boolean isValid();
}
