// Stand-in for Bukkit's org.bukkit.Chunk: a 16 by 16 column of a world's blocks.
package org.bukkit;

public interface Chunk {
    World getWorld();

    /** The chunk's x, a sixteenth of its blocks' x. */
    int getX();

    /** The chunk's z, a sixteenth of its blocks' z. */
    int getZ();
}
