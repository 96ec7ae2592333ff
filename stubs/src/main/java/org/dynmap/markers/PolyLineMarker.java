// Stand-in for dynmap's org.dynmap.markers.PolyLineMarker: a labelled line through corners of a world.
package org.dynmap.markers;

public class PolyLineMarker extends GenericMarker {
    private final String through;

    PolyLineMarker(MarkerSet set, String id, String label, String world, double[] x, double[] y, double[] z) {
        super(set, id, label);
        StringBuilder corners = new StringBuilder(world);
        for (int i = 0; i < x.length; i++) {
            corners.append(i == 0 ? " " : ", ").append(x[i]).append(' ').append(y[i]).append(' ').append(z[i]);
        }
        // Corners kept only as text; dynmap returns them by index.
        through = corners.toString();
    }

    @Override
    public String toString() {
        return "line " + id + " \"" + label + "\" through " + through;
    }
}
