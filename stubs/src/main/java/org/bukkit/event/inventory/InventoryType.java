// Stand-in for Bukkit's org.bukkit.event.inventory.InventoryType: the kinds of inventory, and of slot in one.
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST, PLAYER;

    /** The kind of slot a click is on (a container's own slot). */
    public enum SlotType {
        CONTAINER
    }
}
