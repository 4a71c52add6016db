// Stand-in for Paper's SignChangeEvent.
package org.bukkit.event.block;

import java.util.List;
import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.jetbrains.annotations.Nullable;

/** A player wrote a sign. */
public class SignChangeEvent implements Cancellable {
    private final Player player;
    private final Component[] lines;
    private boolean cancelled;

    /**
     * Unlike Paper's event, this one carries no block or sign side, only the player and lines.
     */
    public SignChangeEvent(Player player, List<Component> lines) {
        this.player = player;
        this.lines = lines.toArray(new Component[0]);
    }

    /** The player. */
    public Player getPlayer() { return player; }

    /** A line. */
    public @Nullable Component line(int index) { return lines[index]; }

    /** Changes a line. */
    public void line(int index, Component line) { lines[index] = line; }

    @Override
    public boolean isCancelled() { return cancelled; }

    @Override
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
