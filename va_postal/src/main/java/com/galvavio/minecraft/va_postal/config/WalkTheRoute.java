package com.galvavio.minecraft.va_postal.config;

import com.galvavio.minecraft.va_postal.VA_postal;
import com.galvavio.minecraft.va_postal.common.P_Citizens;
import com.galvavio.minecraft.va_postal.common.Util;

import net.citizensnpcs.api.ai.Goal;
import net.citizensnpcs.api.ai.GoalSelector;

import org.bukkit.Location;

/**
 * The goal a local postman runs, one leg at a time: he walks to the target waypoint (targetIndexes of his
 * slot, at targetLocations), and there hands the leg to P_Citizens.updateRoute. Out from waypoint 0 to
 * the address (the last waypoint, lastWaypointIndexes), with a stop at the door (the waypoint before it), then
 * back; back at waypoint 0 the route ends (routeEnded).
 */
public class WalkTheRoute implements Goal {

	private final int id;

	public WalkTheRoute(int id) {
		this.id = id;
	}

	/** The walk to the target starts again on the next run. */
	public void reset() {
		if (VA_postal.navigators != null && VA_postal.navigators[id] != null) {
			VA_postal.navigators[id].cancelNavigation();
		}
	}

	public boolean shouldExecute(GoalSelector selector) {
		// The selector is recorded on every check, even when the goal then does not run.
		VA_postal.goalSelectors[id] = selector;
		return VA_postal.dispatcherRunning && VA_postal.enabled[id] && VA_postal.npcs[id] != null
				&& VA_postal.npcs[id].isSpawned();
	}

	public void run(GoalSelector selector) {
		// Activity is stamped on every run, including while busy or still walking.
		VA_postal.lastNpcActivity = Util.currentSeconds();
		if (VA_postal.busy[id]) {
			// updateRoute selected the goal again, but the pause it scheduled is not over
			return;
		}
		Location target = VA_postal.targetLocations[id];
		Location here = VA_postal.npcs[id].getBukkitEntity().getLocation();
		// Arrival means the same world and within 1.5 blocks. Worlds are compared first because
		// Location.distance throws for locations in different worlds. A null target counts as
		// arrived.
		if (target != null && (here.getWorld() != target.getWorld() || here.distance(target) > 1.5)) {
			// A path is set only when none is running, so repeated runs do not restart the walk.
			if (!VA_postal.navigators[id].isNavigating()) {
				VA_postal.navigators[id].getDefaultParameters().speedModifier(VA_postal.speed);
				VA_postal.navigators[id].setTarget(target);
			}
			return;
		}
		arrive();
		// The goal finishes before updateRoute handles the arrival.
		selector.finish();
		P_Citizens.updateRoute(id);
	}

	/** At the target waypoint: the flags of the place, and the next target. */
	private void arrive() {
		int last = VA_postal.lastWaypointIndexes[id];
		VA_postal.currentIndexes[id] = VA_postal.targetIndexes[id];
		VA_postal.currentWaypoints[id] = VA_postal.targetWaypoints[id];
		VA_postal.nearDoor[id] = false;
		VA_postal.atAddress[id] = false;
		// Example with last 5 going out: arriving at 4 sets nearDoor and targets 5. Arriving at 5
		// sets atAddress, turns back and targets 4. On the way back, arriving at 0 ends the route
		// without setting a new target.
		if (VA_postal.forwards[id]) {
			if (VA_postal.targetIndexes[id] >= last) {
				VA_postal.atAddress[id] = true;
				VA_postal.forwards[id] = false;
			} else {
				VA_postal.nearDoor[id] = VA_postal.targetIndexes[id] == last - 1;
			}
		} else if (VA_postal.targetIndexes[id] <= 0) {
			VA_postal.routeEnded[id] = true;
			return;
		}
		// The step follows the direction as it stands after a possible turn at the address.
		VA_postal.targetIndexes[id] += VA_postal.forwards[id] ? 1 : -1;
		VA_postal.targetWaypoints[id] = GetConfig.getWaypoint(VA_postal.officeNames[id], VA_postal.addressNames[id], VA_postal.targetIndexes[id]);
		VA_postal.targetLocations[id] = Util.parseLocation(VA_postal.targetWaypoints[id]);
	}
}
