// Stand-in for Towny's com.palmergames.bukkit.towny.object.Town: a named town in a world, with its home block,
// residents (one of them its mayor, when it has one) and claimed blocks.
package com.palmergames.bukkit.towny.object;

import java.util.ArrayList;
import java.util.List;

public class Town {
    private final String name;
    private final TownyWorld world;
    private final TownBlock homeBlock;
    private final List<Resident> residents = new ArrayList<>();
    private final int totalBlocks;
    private final Resident mayor;

    /** The mayor, when named (else null), is the first of the residents, so a town with a mayor has at least one. */
    public Town(String name, TownyWorld world, TownBlock homeBlock, int residents, int totalBlocks, String mayor) {
        if (mayor != null && residents < 1) {
            throw new IllegalArgumentException("The mayor of " + name + " must be one of its residents");
        }
        this.name = name;
        this.world = world;
        this.homeBlock = homeBlock;
        this.mayor = mayor == null ? null : new Resident(mayor);
        for (int i = 0; i < residents; i++) {
            this.residents.add(i == 0 && this.mayor != null ? this.mayor : new Resident());
        }
        this.totalBlocks = totalBlocks;
    }

    public String getName() {
        return name;
    }

    public TownyWorld getWorld() {
        return world;
    }

    public TownBlock getHomeBlock() {
        return homeBlock;
    }

    public List<Resident> getResidents() {
        return residents;
    }

    public int getNumResidents() {
        return residents.size();
    }

    public int getTotalBlocks() {
        return totalBlocks;
    }

    public boolean hasMayor() {
        return mayor != null;
    }

    /** The mayor, or null when the town has none. */
    public Resident getMayor() {
        return mayor;
    }
}
