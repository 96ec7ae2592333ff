// Stand-in for Bukkit's org.bukkit.entity.Player: an online player with a place in a world.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.Scoreboard;

public interface Player extends HumanEntity, CommandSender, OfflinePlayer {
    World getWorld();

    Server getServer();

    /** Moves the player there; returns whether he was moved. */
    boolean teleport(Location location);

    void setCompassTarget(Location location);

    Location getCompassTarget();

    void setScoreboard(Scoreboard scoreboard);

    boolean performCommand(String command);

    void setOp(boolean value);

    GameMode getGameMode();

    void setGameMode(GameMode mode);

    void setFlying(boolean value);

    /** This player no longer sees the other one. */
    void hidePlayer(Player player);

    /** This player sees the other one again. */
    void showPlayer(Player player);

    boolean hasPotionEffect(PotionEffectType type);

    void removePotionEffect(PotionEffectType type);
}
