// Stand-in for Towny's com.palmergames.bukkit.towny.object.Resident: one resident of a town.
package com.palmergames.bukkit.towny.object;

public class Resident {
}
