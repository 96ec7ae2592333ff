// Stand-in for Towny's com.palmergames.bukkit.towny.object.TownBlockType: the kind of a town block.
package com.palmergames.bukkit.towny.object;

public enum TownBlockType {
    /**
     * Only this type here; Towny's enum has more, such as COMMERCIAL.
     */
    RESIDENTIAL
}
