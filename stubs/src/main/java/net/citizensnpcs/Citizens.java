// Stand-in for the Citizens plug-in: keeps the NPC registry, runs each spawned NPC's goals and navigation every
// tick, lists the NPCs with the console line "npcs", and lets a player click ("npc click <player> <npc id>
// [left]") or bump ("npc bump <player> <npc id>") an NPC.
package net.citizensnpcs;

import net.citizensnpcs.api.event.NPCCollisionEvent;
import net.citizensnpcs.api.event.NPCLeftClickEvent;
import net.citizensnpcs.api.event.NPCRightClickEvent;
import net.citizensnpcs.api.npc.NPC;
import net.citizensnpcs.api.npc.NPCRegistry;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import standin.StandinServer;

public class Citizens extends JavaPlugin {
    private final NPCRegistry registry = new NPCRegistry();

    @Override
    public void onEnable() {
        StandinServer server = (StandinServer) getServer();
        server.scheduleSyncRepeatingTask(this, () -> registry.forEach(NPC::update), 1, 1);
        server.addLine("npcs", a -> {
            if (!registry.iterator().hasNext()) {
                server.say("No NPCs");
            }
            registry.forEach(npc -> server.say(npc.toString()));
        });
        server.addLine("npc", a -> {
            Player player = server.getPlayerExact(a[1]);
            if (player == null) {
                throw new IllegalArgumentException("No player online named " + a[1]);
            }
            NPC npc = registry.getById(Integer.parseInt(a[2]));
            if (npc == null || !npc.isSpawned()) {
                throw new IllegalArgumentException("No NPC spawned with id " + a[2]);
            }
            switch (a[0]) {
                case "click" -> server.callEvent(a.length > 3 && a[3].equals("left")
                        ? new NPCLeftClickEvent(npc, player) : new NPCRightClickEvent(npc, player));
                case "bump" -> server.callEvent(new NPCCollisionEvent(npc, player));
                default -> throw new IllegalArgumentException("npc click|bump <player> <npc id>");
            }
        });
    }

    /** Despawns the NPCs, as Citizens does when it stops. */
    @Override
    public void onDisable() {
        registry.forEach(NPC::despawn);
    }

    public NPCRegistry getNPCRegistry() {
        return registry;
    }
}
