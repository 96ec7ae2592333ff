// Stand-in for Bukkit's org.bukkit.inventory.ItemStack: items of one type, by numeric type id, with an amount and
// meta (a written book's title, author and pages).
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final int type;
    private final int amount;
    private ItemMeta meta;

    public ItemStack(int type) {
        this(type, 1);
    }

    public ItemStack(int type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public int getTypeId() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    /** The type as a Material, or null for a type id that the stand-in's Material does not name. */
    public Material getType() {
        return Material.getMaterial(type);
    }

    /** A copy of the item's meta (a BookMeta for a written book); changes count once given to setItemMeta. */
    public ItemMeta getItemMeta() {
        if (meta != null) {
            return meta.clone();
        }
        // Never null here, even for air (type id 0), unlike Bukkit, which gives null for air.
        return type == Material.WRITTEN_BOOK.getId() ? new BookMeta() : new ItemMeta();
    }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? null : meta.clone();
        return true;
    }
}
