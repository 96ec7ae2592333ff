// Stand-in for Bukkit's org.bukkit.entity.Player: an online player with a place in a world.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.scoreboard.Scoreboard;

public interface Player extends CommandSender, OfflinePlayer {
    Location getLocation();

    World getWorld();

    void setCompassTarget(Location location);

    Location getCompassTarget();

    void setScoreboard(Scoreboard scoreboard);

    boolean performCommand(String command);
}
