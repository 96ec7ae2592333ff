// Stand-in for dynmap's org.dynmap.markers.MarkerAPI: the map's marker sets by id, and its built-in icons.
package org.dynmap.markers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MarkerAPI {
    final Map<String, MarkerSet> sets = new LinkedHashMap<>();
    private final Map<String, MarkerIcon> icons = new LinkedHashMap<>();

    public MarkerAPI() {
        // Only these nine built-in icons exist; dynmap has many more, which give null here.
        for (String id : List.of("default", "building", "chest", "house", "pin", "sign", "tower", "walk", "world")) {
            icons.put(id, new MarkerIcon(id));
        }
    }

    /** A new, empty marker set, or null when one has that id (the icon limit and persistence are not kept). */
    public MarkerSet createMarkerSet(String id, String label, Set<MarkerIcon> icons, boolean persistent) {
        if (sets.containsKey(id)) {
            return null;
        }
        MarkerSet set = new MarkerSet(this, id, label);
        sets.put(id, set);
        return set;
    }

    public MarkerSet getMarkerSet(String id) {
        return sets.get(id);
    }

    /** The built-in icon with that id, or null. */
    public MarkerIcon getMarkerIcon(String id) {
        return icons.get(id);
    }

    /** Each marker set and, below it, each of its markers with label and place (the console line "markers"). */
    public List<String> describe() {
        List<String> lines = new ArrayList<>();
        if (sets.isEmpty()) {
            lines.add("No marker sets");
        }
        for (MarkerSet set : sets.values()) {
            lines.add(set.toString());
            set.markers.forEach(m -> lines.add("  " + m));
        }
        return lines;
    }
}
