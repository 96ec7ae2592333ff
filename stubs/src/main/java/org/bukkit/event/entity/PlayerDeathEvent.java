// Stand-in for Bukkit's org.bukkit.event.entity.PlayerDeathEvent: a player has died.
package org.bukkit.event.entity;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerDeathEvent extends Event {
    private final Player player;
    private String deathMessage;

    public PlayerDeathEvent(Player player, String deathMessage) {
        this.player = player;
        this.deathMessage = deathMessage;
    }

    public Player getEntity() {
        return player;
    }

    public String getDeathMessage() {
        return deathMessage;
    }

    /** A null or empty message is not shown. */
    public void setDeathMessage(String deathMessage) {
        this.deathMessage = deathMessage;
    }
}
