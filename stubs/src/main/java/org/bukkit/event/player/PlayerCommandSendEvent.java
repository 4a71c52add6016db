// Stand-in for Paper's PlayerCommandSendEvent.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** The server sends a player its commands. */
public class PlayerCommandSendEvent extends PlayerEvent {
    public PlayerCommandSendEvent(Player player) { super(player); }
}
