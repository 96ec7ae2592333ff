// Stand-in for Bukkit's org.bukkit.scoreboard.DisplaySlot: where an objective shows on the screen.
package org.bukkit.scoreboard;

public enum DisplaySlot {
    BELOW_NAME, PLAYER_LIST, SIDEBAR
}
