// Stand-in for Bukkit's org.bukkit.inventory.Inventory: numbered slots of items (a chest's or a player's).
package org.bukkit.inventory;

import org.bukkit.event.inventory.InventoryType;

public interface Inventory {
    InventoryType getType();

    /** Whose inventory it is: a chest or a player. */
    InventoryHolder getHolder();

    int getSize();

    /** The items in the slot, or null when it is empty. */
    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack item);

    /** The slots' items, null for empty ones. */
    ItemStack[] getContents();

    /** Empties every slot. */
    void clear();
}
