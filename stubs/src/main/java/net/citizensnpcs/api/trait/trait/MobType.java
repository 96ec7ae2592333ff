// Stand-in for Citizens' net.citizensnpcs.api.trait.trait.MobType: the kind of entity the NPC is, as it is given.
package net.citizensnpcs.api.trait.trait;

import net.citizensnpcs.api.trait.Trait;

import org.bukkit.entity.EntityType;

public class MobType extends Trait {
    private EntityType type = EntityType.PLAYER;

    public void setType(EntityType type) {
        this.type = type;
    }
}
