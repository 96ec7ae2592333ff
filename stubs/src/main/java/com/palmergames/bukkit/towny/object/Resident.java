// Stand-in for Towny's com.palmergames.bukkit.towny.object.Resident: one resident of a town, named when he is its
// mayor (the others have no name).
package com.palmergames.bukkit.towny.object;

public class Resident {
    private final String name;

    /**
     * Nameless here; every Towny resident has a name.
     */
    public Resident() {
        this(null);
    }

    public Resident(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
