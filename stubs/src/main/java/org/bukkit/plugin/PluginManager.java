// Stand-in for the Bukkit API (README.md): only the members that PlayerShop and the stand-in server call.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.plugin.java.JavaPlugin;

/** Plug-ins by name, their @EventHandler methods and the permissions their plugin.yml declares. */
public class PluginManager {
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final Map<String, Permission> permissions = new HashMap<>();
    private final List<Object[]> handlers = new ArrayList<>();

    public Plugin getPlugin(String name) { return plugins.get(name); }
    public Permission getPermission(String name) { return permissions.get(name); }

    /** Makes the plug-in known by name, with the permissions of its plugin.yml. */
    public void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
        for (Map.Entry<String, Map<String, Object>> e : plugin.getDescription().getPermissions().entrySet()) {
            Object def = e.getValue() == null ? null : e.getValue().get("default");
            PermissionDefault pd = def == null ? PermissionDefault.OP : PermissionDefault.getByName(String.valueOf(def));
            permissions.put(e.getKey(), new Permission(e.getKey(), pd == null ? PermissionDefault.OP : pd));
        }
    }

    /**
     * Registers handlers even for a plugin that is not enabled, unlike Bukkit, which throws
     * IllegalPluginAccessException then.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Class<?> c = listener.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.isAnnotationPresent(EventHandler.class) && m.getParameterCount() == 1
                        && Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                    m.setAccessible(true);
                    handlers.add(new Object[] {listener, m, plugin});
                }
            }
        }
    }

    /** Hands the event to every handler whose parameter type it fits, in registration order. */
    public void callEvent(Event event) {
        // Handlers run in registration order, whatever their priority, and run even after the
        // event is cancelled. Bukkit orders them by EventPriority and skips ignoreCancelled
        // handlers for a cancelled event.
        for (Object[] h : new ArrayList<>(handlers)) {
            Method m = (Method) h[1];
            if (!m.getParameterTypes()[0].isInstance(event)) continue;
            try {
                m.invoke(h[0], event);
            } catch (InvocationTargetException | IllegalAccessException e) {
                Logger.getLogger("Minecraft").log(Level.SEVERE, "Could not pass event " + event.getEventName()
                        + " to " + ((Plugin) h[2]).getName(), e instanceof InvocationTargetException ? e.getCause() : e);
            }
        }
    }

    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) return;
        Logger.getLogger("Minecraft").info("Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
        try {
            ((JavaPlugin) plugin).setEnabled(true);
        } catch (RuntimeException | LinkageError e) {
            Logger.getLogger("Minecraft").log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), e);
            disablePlugin(plugin);
        }
    }

    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) return;
        Logger.getLogger("Minecraft").info("Disabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
        try {
            ((JavaPlugin) plugin).setEnabled(false);
        } catch (RuntimeException e) {
            Logger.getLogger("Minecraft").log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), e);
        }
        handlers.removeIf(h -> h[2] == plugin);
        Bukkit.getScheduler().cancelTasks(plugin);
        Bukkit.getServicesManager().unregisterAll(plugin);
    }
}
