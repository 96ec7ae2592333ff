// Stand-in for Bukkit's org.bukkit.entity.Tameable: an animal that a player can tame.
package org.bukkit.entity;

public interface Tameable {
    boolean isTamed();
}
