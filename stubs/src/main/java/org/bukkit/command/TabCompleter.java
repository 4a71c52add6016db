// Stand-in for Paper's TabCompleter.
package org.bukkit.command;

import java.util.List;
import org.jetbrains.annotations.NotNull;

/** Completes a command's arguments. */
public interface TabCompleter {
    /** The completions, or null. */
    List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias,
            @NotNull String[] args);
}
