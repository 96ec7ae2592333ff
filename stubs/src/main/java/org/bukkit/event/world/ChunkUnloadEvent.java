// Stand-in for Bukkit's org.bukkit.event.world.ChunkUnloadEvent: a chunk is about to unload (cancellable, as
// before Minecraft 1.14).
package org.bukkit.event.world;

import org.bukkit.Chunk;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class ChunkUnloadEvent extends Event implements Cancellable {
    private final Chunk chunk;
    private boolean cancelled;

    public ChunkUnloadEvent(Chunk chunk) {
        this.chunk = chunk;
    }

    public Chunk getChunk() {
        return chunk;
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
