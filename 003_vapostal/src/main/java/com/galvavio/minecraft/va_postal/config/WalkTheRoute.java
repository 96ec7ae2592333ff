package com.galvavio.minecraft.va_postal.config;

import com.galvavio.minecraft.va_postal.VA_postal;

import net.citizensnpcs.api.ai.Goal;
import net.citizensnpcs.api.ai.GoalSelector;

/**
 * The goal a local postman runs on his route. The postmen do not walk yet: the goal keeps its
 * selector for P_Citizens and VA_postal and does not execute.
 */
public class WalkTheRoute implements Goal {

	private final int id;

	public WalkTheRoute(int id) {
		this.id = id;
	}

	public void reset() {
	}

	public void run(GoalSelector selector) {
	}

	public boolean shouldExecute(GoalSelector selector) {
		VA_postal.goalSelectors[id] = selector;
		return false;
	}
}
