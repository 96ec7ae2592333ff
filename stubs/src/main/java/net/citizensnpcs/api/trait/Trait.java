// Stand-in for Citizens' net.citizensnpcs.api.trait.Trait: something an NPC carries, one of each type.
package net.citizensnpcs.api.trait;

public abstract class Trait {
}
