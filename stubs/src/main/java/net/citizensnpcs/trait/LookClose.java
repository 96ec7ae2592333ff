// Stand-in for Citizens' net.citizensnpcs.trait.LookClose: whether the NPC looks at players near it, as it is
// given.
package net.citizensnpcs.trait;

import net.citizensnpcs.api.trait.Trait;

public class LookClose extends Trait {
    private boolean enabled;

    public void lookClose(boolean enabled) {
        this.enabled = enabled;
    }
}
