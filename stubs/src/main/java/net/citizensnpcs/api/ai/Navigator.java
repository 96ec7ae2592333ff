// Stand-in for Citizens' net.citizensnpcs.api.ai.Navigator: walks its spawned NPC's entity in a straight line to
// a target in its world and range, a step each tick, and stops there.
package net.citizensnpcs.api.ai;

import net.citizensnpcs.api.npc.NPC;

import org.bukkit.Location;
import org.bukkit.entity.Entity;

import standin.StandinPlayer;

public class Navigator {
    private final NPC npc;
    private final NavigatorParameters parameters = new NavigatorParameters();
    private Location target;

    public Navigator(NPC npc) {
        this.npc = npc;
    }

    public NavigatorParameters getDefaultParameters() {
        return parameters;
    }

    /** Starts walking to the target, unless the NPC is not spawned or the target is in another world or too far. */
    public void setTarget(Location target) {
        Entity entity = npc.getBukkitEntity();
        this.target = null;
        if (entity != null && target != null && target.getWorld() == entity.getLocation().getWorld()
                && entity.getLocation().distance(target) <= parameters.range) {
            this.target = target.clone();
        }
    }

    /** The target being walked to, or null. */
    public Location getTargetAsLocation() {
        return target == null ? null : target.clone();
    }

    public boolean isNavigating() {
        return target != null;
    }

    public void cancelNavigation() {
        target = null;
    }

    /** One tick: a step toward the target; the walk ends on it. */
    public void run() {
        StandinPlayer entity = (StandinPlayer) npc.getBukkitEntity();
        if (target == null || entity == null) {
            target = null;
            return;
        }
        Location at = entity.getLocation();
        double left = at.distance(target);
        double step = parameters.baseSpeed * parameters.speedModifier;
        if (left <= step) {
            entity.setLocation(target);
            target = null;
        } else {
            // Steps straight through any blocks in the way, while Citizens finds a path around
            // them.
            entity.setLocation(at.add((target.getX() - at.getX()) * step / left,
                    (target.getY() - at.getY()) * step / left, (target.getZ() - at.getZ()) * step / left));
        }
    }
}
