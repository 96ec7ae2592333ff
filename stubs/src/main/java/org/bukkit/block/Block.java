// Stand-in for Bukkit's org.bukkit.block.Block: one block of a world.
package org.bukkit.block;

import org.bukkit.Location;

public interface Block {
    Location getLocation();
}
