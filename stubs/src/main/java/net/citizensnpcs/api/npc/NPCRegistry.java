// Stand-in for Citizens' net.citizensnpcs.api.npc.NPCRegistry: makes NPCs with increasing ids from 0, finds them
// by id and iterates them, lowest id first.
package net.citizensnpcs.api.npc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.entity.EntityType;

public class NPCRegistry implements Iterable<NPC> {
    private final Map<Integer, NPC> npcs = new TreeMap<>();
    private int nextId;

    /** A new NPC, not spawned; each is a player (the type's only kind here). */
    public NPC createNPC(EntityType type, String name) {
        // The type is ignored here; Citizens makes the NPC of that type.
        NPC npc = new NPC(this, nextId++, name);
        npcs.put(npc.getId(), npc);
        return npc;
    }

    /** The NPC with that id, null when it has left the registry; throws past the last id given. */
    public NPC getById(int id) {
        if (id < 0 || id >= nextId) {
            throw new IllegalArgumentException("No NPC id " + id + " was given");
        }
        return npcs.get(id);
    }

    public void deregister(NPC npc) {
        npcs.remove(npc.getId());
    }

    /** Over the NPCs registered when asked, so that NPCs may come and go meanwhile. */
    @Override
    public Iterator<NPC> iterator() {
        return new ArrayList<>(npcs.values()).iterator();
    }
}
