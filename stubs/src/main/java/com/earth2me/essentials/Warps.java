// Stand-in for Essentials' com.earth2me.essentials.Warps: named locations, found without regard to case.
package com.earth2me.essentials;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;

import com.earth2me.essentials.api.InvalidWorldException;
import com.earth2me.essentials.commands.WarpNotFoundException;

public class Warps {
    private final Map<String, String> names = new LinkedHashMap<>();
    private final Map<String, Location> places = new LinkedHashMap<>();

    /**
     * Keeps the warp only in memory, unlike Essentials, which also saves each warp to a file.
     */
    public void setWarp(String name, Location location) {
        names.put(name.toLowerCase(), name);
        places.put(name.toLowerCase(), location.clone());
    }

    public Collection<String> getList() {
        return new ArrayList<>(names.values());
    }

    public Location getWarp(String name) throws WarpNotFoundException, InvalidWorldException {
        Location place = places.get(name.toLowerCase());
        if (place == null) {
            throw new WarpNotFoundException();
        }
        if (Bukkit.getWorld(place.getWorld().getName()) == null) {
            throw new InvalidWorldException(place.getWorld().getName());
        }
        return place.clone();
    }
}
