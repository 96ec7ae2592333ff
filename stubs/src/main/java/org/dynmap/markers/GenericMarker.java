// Stand-in for dynmap's org.dynmap.markers.GenericMarker: what markers, circles and lines share: an id and a
// label (which may be changed) in a marker set, from which the marker can be deleted.
package org.dynmap.markers;

public abstract class GenericMarker {
    private final MarkerSet set;
    final String id;
    String label;

    GenericMarker(MarkerSet set, String id, String label) {
        this.set = set;
        this.id = id;
        this.label = label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void deleteMarker() {
        set.markers.remove(this);
    }
}
