// Stand-in for dynmap's org.dynmap.markers.MarkerSet: a labelled set of markers, circles and lines, each kind
// with its own ids.
package org.dynmap.markers;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MarkerSet {
    private final MarkerAPI api;
    private final String id;
    private final String label;
    final List<GenericMarker> markers = new ArrayList<>();

    MarkerSet(MarkerAPI api, String id, String label) {
        this.api = api;
        this.id = id;
        this.label = label;
    }

    /** A new marker, or null when a marker of the set has that id. */
    public Marker createMarker(String id, String label, String world, double x, double y, double z, MarkerIcon icon,
            boolean persistent) {
        // The persistent flag, and markup below, are ignored; dynmap saves persistent markers
        // across restarts and treats a markup label as HTML.
        return add(new Marker(this, id, label, world, x, y, z, icon));
    }

    /** A new circle of radii xr and zr, or null when a circle of the set has that id. */
    public CircleMarker createCircleMarker(String id, String label, boolean markup, String world, double x, double y,
            double z, double xr, double zr, boolean persistent) {
        return add(new CircleMarker(this, id, label, world, x, y, z, xr, zr));
    }

    /** A new line through the corners, or null when a line of the set has that id. */
    public PolyLineMarker createPolyLineMarker(String id, String label, boolean markup, String world, double[] x,
            double[] y, double[] z, boolean persistent) {
        return add(new PolyLineMarker(this, id, label, world, x, y, z));
    }

    /** The marker (not circle or line) of the set with that id, or null. */
    public Marker findMarker(String id) {
        for (GenericMarker m : markers) {
            if (m instanceof Marker && m.id.equals(id)) {
                return (Marker) m;
            }
        }
        return null;
    }

    /** The markers (not circles or lines) of the set, in a new set of their own. */
    public Set<Marker> getMarkers() {
        Set<Marker> found = new LinkedHashSet<>();
        for (GenericMarker m : markers) {
            if (m instanceof Marker) {
                found.add((Marker) m);
            }
        }
        return found;
    }

    private <M extends GenericMarker> M add(M marker) {
        for (GenericMarker m : markers) {
            if (m.getClass() == marker.getClass() && m.id.equals(marker.id)) {
                return null;
            }
        }
        markers.add(marker);
        return marker;
    }

    /** Removes the set, with its markers, from the map. */
    public void deleteMarkerSet() {
        api.sets.remove(id);
    }

    @Override
    public String toString() {
        return "marker set " + id + " \"" + label + "\": " + markers.size() + " markers";
    }
}
