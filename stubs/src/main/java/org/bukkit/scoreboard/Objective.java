// Stand-in for Bukkit's org.bukkit.scoreboard.Objective: a titled list of scores.
package org.bukkit.scoreboard;

import org.bukkit.OfflinePlayer;

public interface Objective {
    String getName();

    String getDisplayName();

    void setDisplayName(String displayName);

    void setDisplaySlot(DisplaySlot slot);

    Score getScore(OfflinePlayer player);

    void unregister();
}
