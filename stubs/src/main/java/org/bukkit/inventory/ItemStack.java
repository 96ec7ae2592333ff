// Stand-in for Bukkit's org.bukkit.inventory.ItemStack: items of one type, by numeric type id.
package org.bukkit.inventory;

public class ItemStack {
    private final int type;

    public ItemStack(int type) {
        this.type = type;
    }

    public int getTypeId() {
        return type;
    }
}
