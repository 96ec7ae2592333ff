// Stand-in for Bukkit's org.bukkit.event.player.PlayerToggleFlightEvent: a player starts or stops flying.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

/**
 * Lacks Bukkit's isFlying(), which says whether flight starts.
 */
public class PlayerToggleFlightEvent extends PlayerEvent implements Cancellable {
    private boolean cancelled;

    public PlayerToggleFlightEvent(Player player) {
        super(player);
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
