// Stand-in for Bukkit's org.bukkit.event.block.BlockIgniteEvent: a block catches fire.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class BlockIgniteEvent extends Event implements Cancellable {
    private final Block block;
    private final Player player;
    private boolean cancelled;

    public BlockIgniteEvent(Block block, Player player) {
        this.block = block;
        this.player = player;
    }

    /** The block that catches fire. */
    public Block getBlock() {
        return block;
    }

    /** The player who set the fire, or null when none did. */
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
}
