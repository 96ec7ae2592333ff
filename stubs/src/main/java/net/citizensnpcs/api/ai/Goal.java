// Stand-in for Citizens' net.citizensnpcs.api.ai.Goal: something an NPC does, run by its GoalController.
package net.citizensnpcs.api.ai;

public interface Goal {
    /** The goal has ended (finished, or its controller cleared): it may be chosen again later. */
    void reset();

    /** One tick of the running goal; it ends itself through selector.finish(). */
    void run(GoalSelector selector);

    /** Whether the goal should start now. */
    boolean shouldExecute(GoalSelector selector);
}
