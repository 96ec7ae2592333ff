// Stand-in for Bukkit's org.bukkit.block.Block: one block of a world.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

public interface Block {
    Location getLocation();

    /** The numeric block type (0 is air). */
    int getTypeId();

    /** The type as a Material, or null for a type id that the stand-in's Material does not name. */
    Material getType();

    /** The block's state as it is now: a Chest for a chest, a Sign for a sign. */
    BlockState getState();
}
