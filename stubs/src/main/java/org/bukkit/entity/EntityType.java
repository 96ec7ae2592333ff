// Stand-in for Bukkit's org.bukkit.entity.EntityType: kinds of entities (here the one that NPCs are).
package org.bukkit.entity;

public enum EntityType {
    PLAYER
}
