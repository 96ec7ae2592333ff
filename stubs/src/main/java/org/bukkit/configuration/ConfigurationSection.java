// Stand-in for Bukkit's org.bukkit.configuration.ConfigurationSection: a section of a configuration, by its keys.
package org.bukkit.configuration;

import java.util.Set;

public interface ConfigurationSection {
    /** The section's own keys, in file order (deep: the keys below them too, as dotted paths). */
    Set<String> getKeys(boolean deep);
}
