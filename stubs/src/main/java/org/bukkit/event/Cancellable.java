// Stand-in for Paper's Cancellable.
package org.bukkit.event;

/** An event that can be cancelled. */
public interface Cancellable {
    /** Whether it is cancelled. */
    boolean isCancelled();

    /** Cancels or restores it. */
    void setCancelled(boolean cancel);
}
