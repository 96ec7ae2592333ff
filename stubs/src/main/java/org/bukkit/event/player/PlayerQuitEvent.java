// Stand-in for Bukkit's org.bukkit.event.player.PlayerQuitEvent: a player is leaving the server.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerQuitEvent extends PlayerEvent {
    private String quitMessage;

    public PlayerQuitEvent(Player player, String quitMessage) {
        super(player);
        this.quitMessage = quitMessage;
    }

    public String getQuitMessage() {
        return quitMessage;
    }

    /** A null or empty message is not shown. */
    public void setQuitMessage(String quitMessage) {
        this.quitMessage = quitMessage;
    }
}
