// Stand-in for Bukkit's org.bukkit.entity.Animals: an animal.
package org.bukkit.entity;

public interface Animals extends Entity {
}
