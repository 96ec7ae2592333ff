// Stand-in for Bukkit's org.bukkit.event.block.BlockDamageEvent: a player starts to break a block.
package org.bukkit.event.block;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Holds the player alone, with no block, item in hand or getHandlers() as in Bukkit.
 */
public class BlockDamageEvent extends Event implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList(BlockDamageEvent.class);
    private final Player player;
    private boolean cancelled;

    public BlockDamageEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
