// Part of the stand-in server: the inventories behind Bukkit's org.bukkit.inventory.Inventory, numbered slots of
// items that a chest or a player holds, and how the console lines print them.
package standin;

import java.util.Arrays;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.BookMeta;

public class StandinInventory implements Inventory {
    private final InventoryType type;
    private final InventoryHolder holder;
    private final ItemStack[] slots;

    StandinInventory(InventoryType type, InventoryHolder holder, int size) {
        this.type = type;
        this.holder = holder;
        this.slots = new ItemStack[size];
    }

    /** A player's 36 slots, the first the one in hand. */
    static final class OfPlayer extends StandinInventory implements PlayerInventory {
        OfPlayer(Player player) {
            super(InventoryType.PLAYER, player, 36);
        }
    }

    @Override
    public InventoryType getType() {
        return type;
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }

    @Override
    public int getSize() {
        return slots.length;
    }

    @Override
    public ItemStack getItem(int slot) {
        return slots[slot];
    }

    @Override
    public void setItem(int slot, ItemStack item) {
        // The slot keeps the very ItemStack given, so later changes to it show here; Bukkit stores
        // a copy instead.
        slots[slot] = item;
    }

    @Override
    public ItemStack[] getContents() {
        return slots.clone();
    }

    @Override
    public void clear() {
        Arrays.fill(slots, null);
    }

    /** The first empty slot, or -1 when every slot holds items. */
    int firstEmpty() {
        return Arrays.asList(slots).indexOf(null);
    }

    /** The items from slot from on, each as "<slot>: <item>", or "nothing". */
    String list(int from) {
        StringBuilder text = new StringBuilder();
        for (int slot = from; slot < slots.length; slot++) {
            if (slots[slot] != null) {
                text.append(text.length() == 0 ? "" : ", ").append(slot).append(": ").append(describe(slots[slot]));
            }
        }
        return text.length() == 0 ? "nothing" : text.toString();
    }

    /** An item as <type name or id> x<amount>, a written book with a title as book "<title>" by <author>. */
    static String describe(ItemStack item) {
        if (item == null) {
            return "nothing";
        }
        if (item.getItemMeta() instanceof BookMeta book && book.getTitle() != null) {
            return "book \"" + book.getTitle() + "\" by " + book.getAuthor();
        }
        return (item.getType() == null ? String.valueOf(item.getTypeId()) : item.getType().name()) + " x"
                + item.getAmount();
    }
}
