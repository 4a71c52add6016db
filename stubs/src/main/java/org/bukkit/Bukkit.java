// Stand-in for Paper's Bukkit.
package org.bukkit;

import java.util.Collection;
import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;
import org.bukkit.inventory.*;
import org.bukkit.scheduler.BukkitScheduler;

/** Static access to the running server. */
public final class Bukkit {
    private static Server server;

    private Bukkit() { }

    /** Stand-in: sets the server. */
    public static void setServer(Server s) { server = s; }

    /** The server. */
    public static Server getServer() { return server; }

    /** The scheduler. */
    public static BukkitScheduler getScheduler() { return server.getScheduler(); }

    /** The online players. */
    public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }

    /** Always true. */
    public static boolean getOnlineMode() { return true; }

    /** The version. */
    public static String getVersion() { return "stand-in (MC: 1.21.4)"; }

    /** The server name. */
    public static String getName() { return "Paper"; }

    /** A new inventory. */
    public static Inventory createInventory(InventoryHolder owner, int size, Component title) {
        return new Inventory(owner, size, title);
    }
}
