// Stand-in for Towny's com.palmergames.bukkit.towny.object.TownBlock: a claimed cell, by cell coordinates, of the
// default (residential) type.
package com.palmergames.bukkit.towny.object;

public class TownBlock {
    private final int x;
    private final int z;
    /**
     * Fixed here, while Towny lets a town block's type change.
     */
    private final TownBlockType type = TownBlockType.RESIDENTIAL;

    public TownBlock(int x, int z) {
        this.x = x;
        this.z = z;
    }

    public int getX() {
        return x;
    }

    public int getZ() {
        return z;
    }

    public TownBlockType getType() {
        return type;
    }
}
