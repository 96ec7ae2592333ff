// Stand-in for dynmap's org.dynmap.markers.MarkerIcon: an icon that a marker shows, by id.
package org.dynmap.markers;

public class MarkerIcon {
    private final String id;

    MarkerIcon(String id) {
        this.id = id;
    }

    public String getMarkerIconID() {
        return id;
    }
}
