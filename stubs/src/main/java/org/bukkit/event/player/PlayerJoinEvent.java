// Stand-in for Bukkit's org.bukkit.event.player.PlayerJoinEvent: a player has joined the server.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerJoinEvent extends PlayerEvent {
    private String joinMessage;

    public PlayerJoinEvent(Player player, String joinMessage) {
        super(player);
        this.joinMessage = joinMessage;
    }

    public String getJoinMessage() {
        return joinMessage;
    }

    /** A null or empty message is not shown. */
    public void setJoinMessage(String joinMessage) {
        this.joinMessage = joinMessage;
    }
}
