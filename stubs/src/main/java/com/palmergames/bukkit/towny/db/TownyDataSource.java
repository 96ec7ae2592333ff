// Stand-in for Towny's com.palmergames.bukkit.towny.db.TownyDataSource: reads the residents of a universe's towns.
package com.palmergames.bukkit.towny.db;

import java.util.ArrayList;
import java.util.List;

import com.palmergames.bukkit.towny.object.Resident;
import com.palmergames.bukkit.towny.object.Town;
import com.palmergames.bukkit.towny.object.TownyUniverse;

public class TownyDataSource {
    private final TownyUniverse universe;

    public TownyDataSource(TownyUniverse universe) {
        this.universe = universe;
    }

    public List<Resident> getResidents() {
        List<Resident> residents = new ArrayList<>();
        // Lists only the towns' residents, unlike Towny, which also lists residents without a
        // town.
        for (Town town : universe.getTownsMap().values()) {
            residents.addAll(town.getResidents());
        }
        return residents;
    }
}
