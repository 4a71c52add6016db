// Stand-in for Paper's PlayerResourcePackStatusEvent.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** A client reported on a resource pack. */
public class PlayerResourcePackStatusEvent extends PlayerEvent {
    private final Status status;

    public PlayerResourcePackStatusEvent(Player player, Status status) {
        super(player);
        this.status = status;
    }

    /** The status. */
    public Status getStatus() { return status; }

    /** Pack states. */
    public enum Status {
        SUCCESSFULLY_LOADED, DECLINED, FAILED_DOWNLOAD, ACCEPTED, DOWNLOADED, INVALID_URL, FAILED_RELOAD, DISCARDED
    }
}
