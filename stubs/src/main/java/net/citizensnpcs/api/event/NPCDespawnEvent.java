// Stand-in for Citizens' net.citizensnpcs.api.event.NPCDespawnEvent: an NPC is about to despawn, for a reason; a
// listener may cancel it (but for a removal).
package net.citizensnpcs.api.event;

import net.citizensnpcs.api.npc.NPC;

import org.bukkit.event.Cancellable;

public class NPCDespawnEvent extends NPCEvent implements Cancellable {
    private final DespawnReason reason;
    private boolean cancelled;

    public NPCDespawnEvent(NPC npc, DespawnReason reason) {
        super(npc);
        this.reason = reason;
    }

    public DespawnReason getReason() {
        return reason;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
