// Stand-in for Bukkit's org.bukkit.entity.HumanEntity: a player's body, with its inventory and the inventory it
// has open.
package org.bukkit.entity;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public interface HumanEntity extends Entity, InventoryHolder {
    @Override
    PlayerInventory getInventory();

    /** The item in hand, or null. */
    ItemStack getItemInHand();

    void setItemInHand(ItemStack item);

    /** Opens the inventory, after closing the one open. */
    void openInventory(Inventory inventory);

    /** Closes the open inventory, if any (InventoryCloseEvent). */
    void closeInventory();
}
