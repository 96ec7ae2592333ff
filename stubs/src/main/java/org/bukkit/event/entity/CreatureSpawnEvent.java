// Stand-in for Bukkit's org.bukkit.event.entity.CreatureSpawnEvent: a creature is about to spawn.
package org.bukkit.event.entity;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/**
 * Has no spawn reason, getHandlers() or getHandlerList(), unlike Bukkit's event.
 */
public class CreatureSpawnEvent extends Event implements Cancellable {
    private final Entity entity;
    private boolean cancelled;

    public CreatureSpawnEvent(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }

    /** Where the creature spawns. */
    public Location getLocation() {
        return entity.getLocation();
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
