// Stand-in for Bukkit's org.bukkit.Material: kinds of blocks and items, each with its numeric type id (here the
// flat world's air and stone, chests, signs, the two full buckets and the written book).
package org.bukkit;

public enum Material {
    AIR(0), STONE(1), CHEST(54), SIGN_POST(63), WALL_SIGN(68), WATER_BUCKET(326), LAVA_BUCKET(327),
    WRITTEN_BOOK(387);

    private final int id;

    Material(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /** The material with that type id, or null when none has it. */
    public static Material getMaterial(int id) {
        for (Material material : values()) {
            if (material.id == id) {
                return material;
            }
        }
        return null;
    }
}
