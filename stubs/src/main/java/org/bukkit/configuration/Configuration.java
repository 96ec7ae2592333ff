// Stand-in for Bukkit's org.bukkit.configuration.Configuration: a plug-in's configuration, the type of its
// FileConfiguration.
package org.bukkit.configuration;

public interface Configuration {
}
