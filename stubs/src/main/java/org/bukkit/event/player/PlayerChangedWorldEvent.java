// Stand-in for Bukkit's org.bukkit.event.player.PlayerChangedWorldEvent: a player has come into another world.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerChangedWorldEvent extends PlayerEvent {
    public PlayerChangedWorldEvent(Player player) {
        super(player);
    }
}
