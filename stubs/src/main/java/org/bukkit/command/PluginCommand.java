// Stand-in for Paper's PluginCommand.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

/** A plugin.yml command; executor and tab completer default to the plug-in. */
public class PluginCommand extends Command {
    private final Plugin plugin;
    private CommandExecutor executor;
    private TabCompleter completer;

    /** Stand-in: a command of this plug-in. */
    public PluginCommand(String name, Plugin owner) {
        super(name);
        plugin = owner;
        executor = owner instanceof CommandExecutor e ? e : null;
        completer = owner instanceof TabCompleter t ? t : null;
    }

    /** The owner. */
    public Plugin getPlugin() { return plugin; }

    /** The executor. */
    public CommandExecutor getExecutor() { return executor; }

    /** Sets the executor. */
    public void setExecutor(CommandExecutor executor) { this.executor = executor; }

    /** The tab completer. */
    public TabCompleter getTabCompleter() { return completer; }

    /** Sets the tab completer. */
    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }
}
