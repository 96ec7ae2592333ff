// Stand-in for Bukkit's org.bukkit.block.Chest: a chest's state; its inventory is the chest's own.
package org.bukkit.block;

import org.bukkit.inventory.InventoryHolder;

public interface Chest extends BlockState, InventoryHolder {
}
