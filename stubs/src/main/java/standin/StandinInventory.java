// Part of the stand-in server: the inventories behind Bukkit's org.bukkit.inventory.Inventory, numbered slots of
// items that a chest or a player holds.
package standin;

import java.util.Arrays;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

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
}
