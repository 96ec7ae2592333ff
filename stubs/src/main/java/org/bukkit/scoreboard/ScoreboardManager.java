// Stand-in for Bukkit's org.bukkit.scoreboard.ScoreboardManager: makes scoreboards.
package org.bukkit.scoreboard;

public interface ScoreboardManager {
    Scoreboard getNewScoreboard();
}
