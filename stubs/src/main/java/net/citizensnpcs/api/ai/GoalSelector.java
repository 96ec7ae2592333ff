// Stand-in for Citizens' net.citizensnpcs.api.ai.GoalSelector: what a running goal uses to end itself or to put
// another goal in its place.
package net.citizensnpcs.api.ai;

public interface GoalSelector {
    /** Ends the running goal (it is reset); the controller then selects again. */
    void finish();

    /** Ends the running goal and removes it from the controller. */
    void finishAndRemove();

    /** Runs the goal from now on, in place of the running one. */
    void select(Goal goal);
}
