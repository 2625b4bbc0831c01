// Stand-in for the Bukkit API (README.md): only the members that PlayerShop and the stand-in server call.
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.List;

public class ServicesManager {
    private final List<RegisteredServiceProvider<?>> providers = new ArrayList<>();

    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        providers.add(new RegisteredServiceProvider<>(service, provider, plugin));
    }

    public void unregisterAll(Plugin plugin) {
        providers.removeIf(r -> r.getPlugin() == plugin);
    }

    /** The first registration of the service, or null. */
    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        for (RegisteredServiceProvider<?> r : providers) {
            if (r.getService() == service) return (RegisteredServiceProvider<T>) r;
        }
        return null;
    }
}
