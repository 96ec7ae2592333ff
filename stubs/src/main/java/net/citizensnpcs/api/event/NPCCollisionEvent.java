// Stand-in for Citizens' net.citizensnpcs.api.event.NPCCollisionEvent: an entity bumps into an NPC.
package net.citizensnpcs.api.event;

import net.citizensnpcs.api.npc.NPC;

import org.bukkit.entity.Entity;

public class NPCCollisionEvent extends NPCEvent {
    private final Entity collidedWith;

    public NPCCollisionEvent(NPC npc, Entity collidedWith) {
        super(npc);
        this.collidedWith = collidedWith;
    }

    public Entity getCollidedWith() {
        return collidedWith;
    }
}
