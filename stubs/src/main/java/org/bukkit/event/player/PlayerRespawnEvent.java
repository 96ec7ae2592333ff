// Stand-in for Bukkit's org.bukkit.event.player.PlayerRespawnEvent: a dead player comes back at a spawn point.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerRespawnEvent extends PlayerEvent {
    public PlayerRespawnEvent(Player player) {
        super(player);
    }
}
