// Stand-in for Paper's JavaPlugin.
package org.bukkit.plugin.java;

import io.papermc.paper.plugin.configuration.PluginMeta;
import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.logging.*;
import org.bukkit.Server;
import org.bukkit.command.*;
import org.bukkit.configuration.file.*;
import org.bukkit.plugin.*;

/** Base of a plug-in's main class. */
public abstract class JavaPlugin implements Plugin, CommandExecutor, TabCompleter {
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private Logger logger;
    private FileConfiguration config;
    private boolean enabled;

    /** Stand-in: called by the server after the no-arg constructor. */
    public final void init(Server server, PluginDescriptionFile description, File dataFolder) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        String prefix = description.getLoggerPrefix();
        String tag = "] [" + (prefix != null ? prefix : description.getName()) + "] ";
        logger = new Logger(description.getName(), null) {
            @Override
            public void log(LogRecord r) {
                if (isLoggable(r.getLevel())) {
                    String level = r.getLevel() == Level.WARNING ? "WARN" : r.getLevel().getName();
                    System.out.println("[" + level + tag + new SimpleFormatter().formatMessage(r));
                    if (r.getThrown() != null) {
                        r.getThrown().printStackTrace(System.out);
                    }
                }
            }
        };
        for (String name : description.getCommands().keySet()) {
            commands.put(name.toLowerCase(Locale.ROOT), new PluginCommand(name, this));
        }
    }

    /** The server. */
    public Server getServer() { return server; }

    @Override
    public File getDataFolder() { return dataFolder; }

    @Override
    public Logger getLogger() { return logger; }

    @Override
    public PluginDescriptionFile getDescription() { return description; }

    /** The plugin.yml metadata. */
    public PluginMeta getPluginMeta() { return description; }

    /** A plugin.yml command (any case), or null. */
    public PluginCommand getCommand(String name) { return commands.get(name.toLowerCase(Locale.ROOT)); }

    /** config.yml of the data folder, loaded on first use. */
    public FileConfiguration getConfig() {
        if (config == null) {
            // Loading here reads only the data folder's config.yml, while Bukkit's reloadConfig
            // also sets the jar's config.yml as the defaults, which this stub never does.
            reloadConfig();
        }
        return config;
    }

    /** Reloads config.yml. */
    public void reloadConfig() { config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml")); }

    /** Copies config.yml from the jar when missing. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) {
            return;
        }
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            if (in == null) {
                throw new IllegalArgumentException("No config.yml in the jar");
            }
            dataFolder.mkdirs();
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public boolean isEnabled() { return enabled; }

    /** Enables or disables it, calling onEnable or onDisable. */
    public final void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    /** Called when enabled. */
    public void onEnable() { }

    /** Called when disabled. */
    public void onDisable() { }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        return null;
    }
}
