// Stand-in for Paper's PluginManager.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.event.*;

/** Holds plug-ins and calls event handlers. */
public class PluginManager {
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    private record Handler(Object listener, Method method, EventHandler info, Plugin plugin) { }

    /** Stand-in: adds a plug-in. */
    public void addPlugin(Plugin plugin) { plugins.put(plugin.getDescription().getName(), plugin); }

    /** A plug-in by name, or null. */
    public Plugin getPlugin(String name) { return plugins.get(name); }

    /** All plug-ins. */
    public Plugin[] getPlugins() { return plugins.values().toArray(new Plugin[0]); }

    /** Registers the listener's @EventHandler methods. */
    public void registerEvents(Listener listener, Plugin plugin) {
        // Registration proceeds even for a disabled plug-in here, while Bukkit throws
        // IllegalPluginAccessException when the plug-in is not enabled.
        Set<Method> methods = new LinkedHashSet<>(List.of(listener.getClass().getMethods()));
        methods.addAll(List.of(listener.getClass().getDeclaredMethods()));
        for (Method m : methods) {
            EventHandler info = m.getAnnotation(EventHandler.class);
            if (info != null && m.getParameterCount() == 1 && !m.isBridge()) {
                m.setAccessible(true);
                handlers.add(new Handler(listener, m, info, plugin));
            }
        }
    }

    /** Calls enabled plug-ins' handlers for the event, by priority. */
    public void callEvent(Object event) {
        for (EventPriority priority : EventPriority.values()) {
            for (Handler h : handlers) {
                if (h.info.priority() != priority || !h.plugin.isEnabled()
                        || !h.method.getParameterTypes()[0].isInstance(event)
                        || h.info.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) {
                    continue;
                }
                try {
                    h.method.invoke(h.listener, event);
                } catch (ReflectiveOperationException e) {
                    System.out.println("Could not pass " + event.getClass().getSimpleName() + " to "
                            + h.plugin.getDescription().getName());
                    (e instanceof InvocationTargetException ? e.getCause() : e).printStackTrace(System.out);
                }
            }
        }
    }
}
