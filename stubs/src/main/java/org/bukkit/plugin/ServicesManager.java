// Stand-in for Bukkit's org.bukkit.plugin.ServicesManager: services that plug-ins provide to each other.
package org.bukkit.plugin;

public interface ServicesManager {
    <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority);

    /** The provider of highest priority, or null when none is registered. */
    <T> RegisteredServiceProvider<T> getRegistration(Class<T> service);
}
