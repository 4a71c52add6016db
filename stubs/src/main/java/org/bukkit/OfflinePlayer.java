// Stand-in for Paper's OfflinePlayer.
package org.bukkit;

/** A player who may be offline. */
public interface OfflinePlayer {
    /** The name. */
    String getName();
}
