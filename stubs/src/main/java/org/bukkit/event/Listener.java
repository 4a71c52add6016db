// Stand-in for Paper's Listener.
package org.bukkit.event;

/** Marks a class with event handlers. */
public interface Listener {
}
