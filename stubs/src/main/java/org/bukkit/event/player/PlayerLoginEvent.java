// Stand-in for Bukkit's org.bukkit.event.player.PlayerLoginEvent: a player is logging in from an address.
package org.bukkit.event.player;

import java.net.InetAddress;

import org.bukkit.entity.Player;

public class PlayerLoginEvent extends PlayerEvent {
    private final InetAddress address;

    public PlayerLoginEvent(Player player, InetAddress address) {
        super(player);
        this.address = address;
    }

    public InetAddress getAddress() {
        return address;
    }

    /** Whether the login goes ahead; the stand-in refuses none (Bukkit's other values are the refusals). */
    public Result getResult() {
        return Result.ALLOWED;
    }

    public enum Result {
        ALLOWED
    }
}
