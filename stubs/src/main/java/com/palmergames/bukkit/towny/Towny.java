// Stand-in for the Towny plug-in: holds the towns, which the console line
// "town <name> <world> <x> <z> <residents> <blocks> [mayor]" adds, its home block being the cell that holds block
// (x, z), its mayor (when named) one of its residents.
package com.palmergames.bukkit.towny;

import com.palmergames.bukkit.towny.object.Coord;
import com.palmergames.bukkit.towny.object.Town;
import com.palmergames.bukkit.towny.object.TownBlock;
import com.palmergames.bukkit.towny.object.TownyUniverse;
import com.palmergames.bukkit.towny.object.TownyWorld;

import org.bukkit.plugin.java.JavaPlugin;

import standin.StandinServer;

public class Towny extends JavaPlugin {
    private final TownyUniverse universe = new TownyUniverse();

    @Override
    public void onEnable() {
        StandinServer server = (StandinServer) getServer();
        server.addLine("town", a -> {
            TownBlock home = new TownBlock(Math.floorDiv(Integer.parseInt(a[2]), Coord.getCellSize()),
                    Math.floorDiv(Integer.parseInt(a[3]), Coord.getCellSize()));
            Town town = new Town(a[0], new TownyWorld(server.world(a[1]).getName()), home, Integer.parseInt(a[4]),
                    Integer.parseInt(a[5]), a.length > 6 ? a[6] : null);
            universe.getTownsMap().put(a[0].toLowerCase(), town);
        });
    }

    public TownyUniverse getTownyUniverse() {
        return universe;
    }
}
