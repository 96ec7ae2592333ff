// Stand-in for Bukkit's org.bukkit.inventory.meta.ItemMeta: what an item carries beyond its type and amount.
package org.bukkit.inventory.meta;

public class ItemMeta implements Cloneable {
    @Override
    public ItemMeta clone() {
        try {
            return (ItemMeta) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
