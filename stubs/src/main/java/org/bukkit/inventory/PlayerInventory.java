// Stand-in for Bukkit's org.bukkit.inventory.PlayerInventory: a player's own inventory.
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory {
}
