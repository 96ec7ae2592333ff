// Stand-in for Citizens' net.citizensnpcs.api.npc.NPC: a named NPC with an id; each spawn makes it a new player
// entity (which the server does not list) until it despawns; it has a navigator, a goal controller and traits.
package net.citizensnpcs.api.npc;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import net.citizensnpcs.api.ai.GoalController;
import net.citizensnpcs.api.ai.Navigator;
import net.citizensnpcs.api.event.DespawnReason;
import net.citizensnpcs.api.event.NPCDespawnEvent;
import net.citizensnpcs.api.trait.Trait;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;

import standin.StandinPlayer;
import standin.StandinServer;

public class NPC {
    private final NPCRegistry registry;
    private final int id;
    private final String name;
    private final Navigator navigator = new Navigator(this);
    private final GoalController goalController = new GoalController();
    private final Map<Class<?>, Trait> traits = new HashMap<>();
    /** The entity while spawned, else the last one (null before the first spawn). */
    private StandinPlayer entity;
    private boolean spawned;

    NPC(NPCRegistry registry, int id, String name) {
        this.registry = registry;
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** Spawns a new entity there; false when already spawned. */
    public boolean spawn(Location location) {
        if (location == null || location.getWorld() == null) {
            throw new IllegalArgumentException("Cannot spawn NPC " + id + " nowhere");
        }
        if (spawned) {
            return false;
        }
        entity = new StandinPlayer((StandinServer) Bukkit.getServer(), name);
        entity.spawn(location);
        spawned = true;
        return true;
    }

    /** Despawns the NPC (reason PLUGIN), unless a listener cancels its NPCDespawnEvent. */
    public boolean despawn() {
        return despawn(DespawnReason.PLUGIN);
    }

    private boolean despawn(DespawnReason reason) {
        if (!spawned) {
            return false;
        }
        NPCDespawnEvent event = new NPCDespawnEvent(this, reason);
        Bukkit.getServer().getPluginManager().callEvent(event);
        if (event.isCancelled() && reason != DespawnReason.REMOVAL) {
            return false;
        }
        navigator.cancelNavigation();
        entity.despawn();
        spawned = false;
        return true;
    }

    public boolean isSpawned() {
        return spawned;
    }

    /** The entity while spawned, else null. */
    public Entity getBukkitEntity() {
        return spawned ? entity : null;
    }

    public Navigator getNavigator() {
        return navigator;
    }

    public GoalController getDefaultGoalController() {
        return goalController;
    }

    /** The NPC's trait of that type, which it gets when first asked for. */
    public <T extends Trait> T getTrait(Class<T> type) {
        return type.cast(traits.computeIfAbsent(type, t -> {
            try {
                return type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Cannot make trait " + type.getName(), e);
            }
        }));
    }

    /** Despawns the NPC for good (reason REMOVAL, which no listener cancels) and takes it from the registry. */
    public void destroy() {
        despawn(DespawnReason.REMOVAL);
        registry.deregister(this);
    }

    /** One server tick: while spawned, runs the goals, then takes a navigation step. */
    public void update() {
        if (!spawned) {
            return;
        }
        try {
            goalController.run();
            navigator.run();
        } catch (RuntimeException e) {
            Bukkit.getServer().getLogger().log(Level.WARNING, "Exception while updating NPC " + id, e);
        }
    }

    /** What the console line "npcs" prints of the NPC: id, name, whether and where it stands, where it walks. */
    @Override
    public String toString() {
        String where = entity == null ? "never spawned"
                : (spawned ? "spawned at " : "despawned, last at ") + entity.getLocation();
        return "npc " + id + " " + name + ": " + where
                + (navigator.isNavigating() ? ", walking to " + navigator.getTargetAsLocation() : "");
    }
}
