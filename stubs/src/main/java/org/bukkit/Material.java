// Stand-in for Bukkit's org.bukkit.Material: kinds of blocks and items (here the two full buckets).
package org.bukkit;

public enum Material {
    WATER_BUCKET, LAVA_BUCKET
}
