// Stand-in for Bukkit's org.bukkit.entity.Entity: a player, animal or other thing in a world.
package org.bukkit.entity;

public interface Entity {
}
