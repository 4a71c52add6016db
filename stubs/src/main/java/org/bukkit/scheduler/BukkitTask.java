// Stand-in for Paper's BukkitTask.
package org.bukkit.scheduler;

/** A scheduled task. */
public interface BukkitTask {
}
