// Stand-in for Paper's AsyncChatEvent.
package io.papermc.paper.event.player;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.player.PlayerEvent;

/** A player chats. */
public class AsyncChatEvent extends PlayerEvent implements Cancellable {
    private final Component original;
    private Component message;
    private boolean cancelled;

    /**
     * Paper's constructor takes separate message and original message plus viewers and a renderer;
     * this one uses one message for both.
     */
    public AsyncChatEvent(Player player, Component message) {
        super(player);
        original = message;
        this.message = message;
    }

    /** The message as typed. */
    public Component originalMessage() { return original; }

    /** The message to send. */
    public Component message() { return message; }

    /** Changes the message. */
    public void message(Component message) { this.message = message; }

    @Override
    public boolean isCancelled() { return cancelled; }

    @Override
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
