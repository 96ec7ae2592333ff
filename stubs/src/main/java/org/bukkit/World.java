// Stand-in for Bukkit's org.bukkit.World: a named world of blocks.
package org.bukkit;

import org.bukkit.block.Block;

public interface World {
    String getName();

    Block getBlockAt(int x, int y, int z);

    /** The chunk that holds the location, which is loaded by asking for it. */
    Chunk getChunkAt(Location location);

    boolean isChunkLoaded(Chunk chunk);

    void loadChunk(Chunk chunk);
}
