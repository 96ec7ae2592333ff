// Stand-in for Bukkit's org.bukkit.event.player.PlayerTeleportEvent: a player is being teleported.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerTeleportEvent extends PlayerEvent {
    public PlayerTeleportEvent(Player player) {
        super(player);
    }
}
