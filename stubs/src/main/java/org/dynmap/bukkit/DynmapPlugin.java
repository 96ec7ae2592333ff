// Stand-in for the dynmap plug-in: keeps the map's marker sets and markers, which the console line "markers"
// prints.
package org.dynmap.bukkit;

import org.bukkit.plugin.java.JavaPlugin;
import org.dynmap.DynmapAPI;
import org.dynmap.markers.MarkerAPI;

import standin.StandinServer;

public class DynmapPlugin extends JavaPlugin implements DynmapAPI {
    private final MarkerAPI markers = new MarkerAPI();

    @Override
    public void onEnable() {
        StandinServer server = (StandinServer) getServer();
        server.addLine("markers", a -> markers.describe().forEach(server::say));
    }

    @Override
    public MarkerAPI getMarkerAPI() {
        return markers;
    }
}
