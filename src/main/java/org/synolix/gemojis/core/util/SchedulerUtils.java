package org.synolix.gemojis.core.util;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Runs work through the server's scheduler: slow work off the main thread, and anything that
 * touches players or the world back on it.
 */
public final class SchedulerUtils {

    private SchedulerUtils() {
    }

    /**
     * Runs the task on a scheduler thread other than the main thread.
     */
    public static void runAsync(Plugin plugin, Runnable task) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, task);
    }

    /**
     * Runs the task on the main thread, on the next tick.
     */
    public static void runSync(Plugin plugin, Runnable task) {
        Bukkit.getScheduler().runTask(plugin, task);
    }
}
