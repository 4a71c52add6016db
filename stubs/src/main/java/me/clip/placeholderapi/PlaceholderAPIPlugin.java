// Stand-in for PlaceholderAPI's PlaceholderAPIPlugin.
package me.clip.placeholderapi;

import org.bukkit.plugin.java.JavaPlugin;

/** The "PlaceholderAPI" plug-in the server lists. */
public final class PlaceholderAPIPlugin extends JavaPlugin {
}
