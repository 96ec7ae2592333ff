// Stand-in for Bukkit's org.bukkit.inventory.InventoryHolder: what has an inventory (a chest, a player).
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
