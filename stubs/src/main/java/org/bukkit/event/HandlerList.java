// Stand-in for Bukkit's org.bukkit.event.HandlerList: the handlers of one event type, from which a listener can
// be unregistered.
package org.bukkit.event;

import org.bukkit.Bukkit;

import standin.StandinServer;

public class HandlerList {
    private final Class<? extends Event> type;

    public HandlerList(Class<? extends Event> type) {
        this.type = type;
    }

    /** Drops the listener's handlers of this event type. */
    public void unregister(Listener listener) {
        ((StandinServer) Bukkit.getServer()).unregister(type, listener);
    }
}
