// Stand-in for Towny's com.palmergames.bukkit.towny.object.Coord: the size of a town cell, in blocks a side.
package com.palmergames.bukkit.towny.object;

public class Coord {
    private static final int CELL_SIZE = 16;

    /**
     * Always 16 here; Towny's cell size can be set.
     */
    public static int getCellSize() {
        return CELL_SIZE;
    }
}
