// Stand-in for Citizens' net.citizensnpcs.api.ai.GoalController: an NPC's goals by priority. Each tick, unless
// a goal runs, it selects the goal of highest priority whose shouldExecute is true, then runs the goal until the
// goal finishes; it is itself the GoalSelector its goals are given.
package net.citizensnpcs.api.ai;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class GoalController implements GoalSelector, Runnable {
    private final List<Entry> goals = new ArrayList<>();
    private Goal running;

    private record Entry(Goal goal, int priority) {
    }

    /** Adds a goal; a higher priority is selected first, and among equal ones the goal added first. */
    public void addGoal(Goal goal, int priority) {
        goals.add(new Entry(goal, priority));
        goals.sort(Comparator.comparingInt((Entry e) -> e.priority()).reversed());
    }

    /** Ends the running goal (it is reset) and removes every goal. */
    public void clear() {
        finish();
        goals.clear();
    }

    @Override
    public void finish() {
        Goal ended = running;
        running = null;
        if (ended != null) {
            ended.reset();
        }
    }

    @Override
    public void finishAndRemove() {
        Goal ended = running;
        finish();
        goals.removeIf(e -> e.goal() == ended);
    }

    @Override
    public void select(Goal goal) {
        running = goal;
    }

    /** One tick. */
    @Override
    public void run() {
        if (running == null) {
            for (Entry e : new ArrayList<>(goals)) {
                if (e.goal().shouldExecute(this)) {
                    running = e.goal();
                    break;
                }
            }
        }
        if (running != null) {
            running.run(this);
        }
    }
}
