// Stand-in for Bukkit's org.bukkit.block.BlockState: a block as read at one moment, with what its kind of block
// holds beyond the type (a chest's inventory, a sign's lines).
package org.bukkit.block;

public interface BlockState {
    Block getBlock();

    /** Writes the state to its block, unless the block has changed type since; returns whether it did. */
    boolean update();
}
