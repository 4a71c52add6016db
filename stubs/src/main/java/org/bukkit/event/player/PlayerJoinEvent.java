// Stand-in for Paper's PlayerJoinEvent.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** A player joined. */
public class PlayerJoinEvent extends PlayerEvent {
    public PlayerJoinEvent(Player player) { super(player); }
}
