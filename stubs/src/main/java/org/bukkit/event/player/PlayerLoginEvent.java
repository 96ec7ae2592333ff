// Stand-in for Bukkit's org.bukkit.event.player.PlayerLoginEvent: a player is logging in.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerLoginEvent extends PlayerEvent {
    public PlayerLoginEvent(Player player) {
        super(player);
    }
}
