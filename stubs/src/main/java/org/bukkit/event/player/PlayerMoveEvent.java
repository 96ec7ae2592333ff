// Stand-in for Bukkit's org.bukkit.event.player.PlayerMoveEvent: a player moves.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerMoveEvent extends PlayerEvent {
    public PlayerMoveEvent(Player player) {
        super(player);
    }
}
