// Stand-in for Towny's com.palmergames.bukkit.towny.object.Town: a named town in a world, with its home block,
// residents and claimed blocks.
package com.palmergames.bukkit.towny.object;

import java.util.ArrayList;
import java.util.List;

public class Town {
    private final String name;
    private final TownyWorld world;
    private final TownBlock homeBlock;
    private final List<Resident> residents = new ArrayList<>();
    private final int totalBlocks;

    public Town(String name, TownyWorld world, TownBlock homeBlock, int residents, int totalBlocks) {
        this.name = name;
        this.world = world;
        this.homeBlock = homeBlock;
        for (int i = 0; i < residents; i++) {
            this.residents.add(new Resident());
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
}
