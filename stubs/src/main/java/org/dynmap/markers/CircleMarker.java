// Stand-in for dynmap's org.dynmap.markers.CircleMarker: a labelled circle (an ellipse of radii x and z) on a
// world.
package org.dynmap.markers;

public class CircleMarker extends GenericMarker {
    private final String at;

    CircleMarker(MarkerSet set, String id, String label, String world, double x, double y, double z, double xr,
            double zr) {
        super(set, id, label);
        at = world + " " + x + " " + y + " " + z + ", radius " + xr + " by " + zr;
    }

    @Override
    public String toString() {
        return "circle " + id + " \"" + label + "\" at " + at;
    }
}
