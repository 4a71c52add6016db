// Stand-in for Paper's CommandExecutor.
package org.bukkit.command;

import org.jetbrains.annotations.NotNull;

/** Runs a command. */
public interface CommandExecutor {
    /** Runs it; false shows usage. */
    boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label,
            @NotNull String[] args);
}
