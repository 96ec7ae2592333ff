// Stand-in for dynmap's org.dynmap.markers.Marker: an icon with a label at a point of a world.
package org.dynmap.markers;

public class Marker extends GenericMarker {
    private final MarkerIcon icon;
    private String at;

    Marker(MarkerSet set, String id, String label, String world, double x, double y, double z, MarkerIcon icon) {
        super(set, id, label);
        this.icon = icon;
        setLocation(world, x, y, z);
    }

    public void setLocation(String world, double x, double y, double z) {
        at = world + " " + x + " " + y + " " + z;
    }

    @Override
    public String toString() {
        return "marker " + id + " \"" + label + "\" at " + at + ", icon "
                + (icon == null ? "default" : icon.getMarkerIconID());
    }
}
