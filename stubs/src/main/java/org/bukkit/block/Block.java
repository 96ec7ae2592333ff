// Stand-in for Bukkit's org.bukkit.block.Block: one block of a world.
package org.bukkit.block;

import org.bukkit.Location;

public interface Block {
    Location getLocation();

    /** The numeric block type (0 is air). */
    int getTypeId();
}
