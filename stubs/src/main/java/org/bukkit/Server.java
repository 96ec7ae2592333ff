// Stand-in for Bukkit's org.bukkit.Server: the members the plug-ins call.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

public interface Server {
    PluginManager getPluginManager();

    ServicesManager getServicesManager();

    BukkitScheduler getScheduler();

    ScoreboardManager getScoreboardManager();

    int getMaxPlayers();

    Collection<? extends Player> getOnlinePlayers();

    Player getPlayerExact(String name);

    OfflinePlayer getOfflinePlayer(String name);

    /** Every player the server knows, online or not. */
    OfflinePlayer[] getOfflinePlayers();

    World getWorld(String name);

    List<World> getWorlds();

    int broadcastMessage(String message);

    Logger getLogger();

    CommandSender getConsoleSender();

    boolean dispatchCommand(CommandSender sender, String commandLine);

    boolean isPrimaryThread();
}
