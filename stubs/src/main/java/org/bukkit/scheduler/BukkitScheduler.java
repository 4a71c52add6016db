// Stand-in for Paper's BukkitScheduler.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/** Runs tasks. */
public interface BukkitScheduler {
    /** Runs it on the main thread. */
    BukkitTask runTask(Plugin plugin, Runnable task);

    /** Runs it on another thread. */
    BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task);
}
