// Stand-in for Citizens' net.citizensnpcs.api.trait.trait.Equipment: what the NPC wears, by slot (0 the hand,
// 1 to 4 helmet, chestplate, leggings, boots), as it is given.
package net.citizensnpcs.api.trait.trait;

import net.citizensnpcs.api.trait.Trait;

import org.bukkit.inventory.ItemStack;

public class Equipment extends Trait {
    private final ItemStack[] worn = new ItemStack[5];

    public void set(int slot, ItemStack item) {
        worn[slot] = item;
    }
}
