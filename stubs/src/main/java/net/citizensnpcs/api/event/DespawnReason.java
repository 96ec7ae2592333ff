// Stand-in for Citizens' net.citizensnpcs.api.event.DespawnReason: why an NPC despawns (its chunk unloads, a
// plug-in despawns it, it is destroyed).
package net.citizensnpcs.api.event;

public enum DespawnReason {
    /**
     * Fewer reasons than Citizens' enum, which also has DEATH, for one.
     */
    CHUNK_UNLOAD, PLUGIN, REMOVAL
}
