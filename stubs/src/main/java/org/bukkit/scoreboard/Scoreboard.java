// Stand-in for Bukkit's org.bukkit.scoreboard.Scoreboard: objectives shown to the players who hold it.
package org.bukkit.scoreboard;

public interface Scoreboard {
    /** Throws IllegalArgumentException when an objective of that name exists already. */
    Objective registerNewObjective(String name, String criteria);

    Objective getObjective(DisplaySlot slot);

    void clearSlot(DisplaySlot slot);
}
