// Stand-in for Bukkit's org.bukkit.potion.PotionEffectType: a kind of potion effect, known by name.
package org.bukkit.potion;

import java.util.HashMap;
import java.util.Map;

public class PotionEffectType {
    private static final Map<String, PotionEffectType> BY_NAME = new HashMap<>();
    public static final PotionEffectType INVISIBILITY = new PotionEffectType("INVISIBILITY");
    private final String name;

    private PotionEffectType(String name) {
        this.name = name;
        BY_NAME.put(name, this);
    }

    public String getName() {
        return name;
    }

    /** The effect type of that name (any case), or null. */
    public static PotionEffectType getByName(String name) {
        // Only INVISIBILITY is found here; Bukkit knows many more names.
        return BY_NAME.get(name.toUpperCase());
    }
}
