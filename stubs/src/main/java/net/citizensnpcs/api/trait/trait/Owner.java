// Stand-in for Citizens' net.citizensnpcs.api.trait.trait.Owner: who owns the NPC, as it is given.
package net.citizensnpcs.api.trait.trait;

import net.citizensnpcs.api.trait.Trait;

public class Owner extends Trait {
    private String owner;

    public void setOwner(String owner) {
        this.owner = owner;
    }
}
