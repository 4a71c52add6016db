// Stand-in for Paper's PlayerEvent.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** An event about a player. */
public abstract class PlayerEvent {
    private final Player player;

    protected PlayerEvent(Player player) { this.player = player; }

    /** The player. */
    public Player getPlayer() { return player; }
}
