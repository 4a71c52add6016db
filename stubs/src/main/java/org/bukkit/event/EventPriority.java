// Stand-in for Paper's EventPriority.
package org.bukkit.event;

/** Handler order, first to last. */
public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
