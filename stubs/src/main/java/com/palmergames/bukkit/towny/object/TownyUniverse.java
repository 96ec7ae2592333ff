// Stand-in for Towny's com.palmergames.bukkit.towny.object.TownyUniverse: the towns by lower-case name, and
// (static, as in the Towny API the plug-ins use) the data source of the universe made last.
package com.palmergames.bukkit.towny.object;

import java.util.Hashtable;

import com.palmergames.bukkit.towny.db.TownyDataSource;

public class TownyUniverse {
    private static TownyDataSource dataSource;
    private final Hashtable<String, Town> towns = new Hashtable<>();

    public TownyUniverse() {
        dataSource = new TownyDataSource(this);
    }

    public Hashtable<String, Town> getTownsMap() {
        return towns;
    }

    public static TownyDataSource getDataSource() {
        return dataSource;
    }
}
