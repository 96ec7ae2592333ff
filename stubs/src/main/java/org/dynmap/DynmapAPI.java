// Stand-in for dynmap's org.dynmap.DynmapAPI: what the dynmap plug-in offers other plug-ins.
package org.dynmap;

import org.dynmap.markers.MarkerAPI;

public interface DynmapAPI {
    MarkerAPI getMarkerAPI();
}
