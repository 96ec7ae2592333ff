// Stand-in for Bukkit's org.bukkit.plugin.RegisteredServiceProvider: one provider of a service.
package org.bukkit.plugin;

/**
 * Unlike Bukkit's, has no getPlugin and is not Comparable.
 */
public class RegisteredServiceProvider<T> {
    private final Class<T> service;
    private final T provider;
    private final ServicePriority priority;

    public RegisteredServiceProvider(Class<T> service, T provider, ServicePriority priority) {
        this.service = service;
        this.provider = provider;
        this.priority = priority;
    }

    public Class<T> getService() {
        return service;
    }

    public T getProvider() {
        return provider;
    }

    public ServicePriority getPriority() {
        return priority;
    }
}
