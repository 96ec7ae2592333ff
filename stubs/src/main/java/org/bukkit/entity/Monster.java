// Stand-in for Bukkit's org.bukkit.entity.Monster: a hostile creature.
package org.bukkit.entity;

public interface Monster extends Entity {
}
