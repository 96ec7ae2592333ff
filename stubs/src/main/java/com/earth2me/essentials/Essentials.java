// Stand-in for the Essentials plug-in: holds the warps, which the console line
// "warp <name> <world> <x> <y> <z>" sets.
package com.earth2me.essentials;

import org.bukkit.Location;
import org.bukkit.plugin.java.JavaPlugin;

import standin.StandinServer;

public class Essentials extends JavaPlugin {
    private final Warps warps = new Warps();

    @Override
    public void onEnable() {
        StandinServer server = (StandinServer) getServer();
        server.addLine("warp", a -> warps.setWarp(a[0], new Location(server.world(a[1]),
                Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]))));
    }

    public Warps getWarps() {
        return warps;
    }
}
