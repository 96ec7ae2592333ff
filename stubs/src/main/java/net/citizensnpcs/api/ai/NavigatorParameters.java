// Stand-in for Citizens' net.citizensnpcs.api.ai.NavigatorParameters: how an NPC walks: a step of base speed ×
// speed modifier blocks a tick (1 × 1 at first), toward targets no farther than range (25 at first).
package net.citizensnpcs.api.ai;

public class NavigatorParameters {
    float baseSpeed = 1;
    float speedModifier = 1;
    float range = 25;

    public NavigatorParameters baseSpeed(float speed) {
        baseSpeed = speed;
        return this;
    }

    public NavigatorParameters speedModifier(float modifier) {
        speedModifier = modifier;
        return this;
    }

    public NavigatorParameters range(float blocks) {
        range = blocks;
        return this;
    }
}
