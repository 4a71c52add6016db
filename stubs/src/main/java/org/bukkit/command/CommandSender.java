// Stand-in for Paper's CommandSender.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import org.jetbrains.annotations.NotNull;

/** Runs commands and receives messages. */
public abstract class CommandSender implements Audience {
    /** The name. */
    public abstract @NotNull String getName();

    /** Whether it has this permission. */
    public abstract boolean hasPermission(@NotNull String permission);

    /** Whether it is an operator. */
    public abstract boolean isOp();

    /** Prints a message. */
    @Override
    public abstract void sendMessage(@NotNull Component message);
}
