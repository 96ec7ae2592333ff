// Stand-in for Towny's com.palmergames.bukkit.towny.object.TownyWorld: Towny's record of a world, by name.
package com.palmergames.bukkit.towny.object;

public class TownyWorld {
    private final String name;

    public TownyWorld(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
