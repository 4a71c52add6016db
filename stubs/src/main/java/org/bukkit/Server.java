// Stand-in for Paper's Server.
package org.bukkit;

import java.io.File;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import net.kyori.adventure.text.Component;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/** The server: players, plug-ins, console and scheduler. */
public class Server {
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final PluginManager pluginManager = new PluginManager();
    private final List<Player> players = new CopyOnWriteArrayList<>();
    private final BukkitScheduler scheduler;

    /** Stand-in: a server using this scheduler. */
    public Server(BukkitScheduler scheduler) { this.scheduler = scheduler; }

    /** plugins/update. */
    public File getUpdateFolderFile() { return new File("plugins", "update"); }

    /** The console. */
    public ConsoleCommandSender getConsoleSender() { return console; }

    /** The plug-in manager. */
    public PluginManager getPluginManager() { return pluginManager; }

    /** The online players. */
    public Collection<? extends Player> getOnlinePlayers() { return Collections.unmodifiableList(players); }

    /** The scheduler. */
    public BukkitScheduler getScheduler() { return scheduler; }

    /** The online player with this name, or null. */
    public Player getPlayerExact(String name) {
        return players.stream().filter(p -> p.getName().equals(name)).findFirst().orElse(null);
    }

    /** Stand-in: puts a player online (replacing one of the same name). */
    public void addPlayer(Player player) {
        players.remove(getPlayerExact(player.getName()));
        players.add(player);
    }

    /** Stand-in: takes a player offline. */
    public void removePlayer(Player player) { players.remove(player); }

    /** An enabled plug-in's command by name (any case), or null. */
    public PluginCommand getPluginCommand(String name) {
        for (Plugin p : pluginManager.getPlugins()) {
            if (p.isEnabled() && p instanceof JavaPlugin j && j.getCommand(name) != null) {
                return j.getCommand(name);
            }
        }
        return null;
    }

    /** Runs a command line (no slash); false when unknown. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] a = commandLine.split(" ");
        PluginCommand c = getPluginCommand(a[0]);
        if (c == null) {
            sender.sendMessage(Component.text("Unknown command."));
            return false;
        }
        c.getExecutor().onCommand(sender, c, a[0], Arrays.copyOfRange(a, 1, a.length));
        return true;
    }
}
