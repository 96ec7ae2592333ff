// Stand-in for Citizens' net.citizensnpcs.api.event.NPCLeftClickEvent: a player left-clicks (hits) an NPC.
package net.citizensnpcs.api.event;

import net.citizensnpcs.api.npc.NPC;

import org.bukkit.entity.Player;

public class NPCLeftClickEvent extends NPCClickEvent {
    public NPCLeftClickEvent(NPC npc, Player clicker) {
        super(npc, clicker);
    }
}
