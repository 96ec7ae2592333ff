// Stand-in for Bukkit's org.bukkit.event.player.PlayerBucketEmptyEvent: a player empties a bucket.
package org.bukkit.event.player;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerBucketEmptyEvent extends PlayerEvent implements Cancellable {
    private final Block blockClicked;
    private final Material bucket;
    private boolean cancelled;

    public PlayerBucketEmptyEvent(Player player, Block blockClicked, Material bucket) {
        super(player);
        this.blockClicked = blockClicked;
        this.bucket = bucket;
    }

    /** The block that the liquid fills (the stand-in has no block faces). */
    public Block getBlockClicked() {
        return blockClicked;
    }

    /** The full bucket being emptied. */
    public Material getBucket() {
        return bucket;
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
