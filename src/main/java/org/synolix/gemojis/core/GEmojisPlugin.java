/*
 * Paper plugin base that, on enable, builds a ConfigManager from the subclass factory, downloads
 * default assets, registers every PNG in the emojis folder into an EmojiRegistry, builds a
 * resource pack zip and, when configured, serves it from its own ResourcePackServer. The registry,
 * pack generator, chat processor, config and pack server are fields shared by the /gemojis command
 * handlers and by the listeners for chat, signs, anvils, commands, joins and pack status, all of
 * which read them when the event fires. onEnable must run before anything else, because every
 * handler dereferences configManager and emojiRegistry. The zip subcommand rebuilds the registry
 * and the pack on an async task. It then switches back to the main thread to push the pack and
 * refresh each player's chat completions.
 */
package org.synolix.gemojis.core;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerCommandSendEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerResourcePackStatusEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bstats.bukkit.Metrics;
import org.bstats.charts.SimplePie;
import org.bstats.charts.SingleLineChart;
import org.synolix.gemojis.core.chat.EmojiChatProcessor;
import org.synolix.gemojis.core.config.ConfigManager;
import org.synolix.gemojis.core.hooks.papi.GEmojisPlaceholderExpansion;
import org.synolix.gemojis.core.model.Emoji;
import org.synolix.gemojis.core.pack.ResourcePackGenerator;
import org.synolix.gemojis.core.pack.ResourcePackServer;
import org.synolix.gemojis.core.registry.EmojiRegistry;
import org.synolix.gemojis.core.util.DefaultAssetDownloader;
import org.synolix.gemojis.core.util.SchedulerUtils;
import org.synolix.gemojis.core.util.UpdateChecker;
import org.synolix.gemojis.core.util.UpdateDownloader;
import org.jetbrains.annotations.NotNull;

/**
 * Abstract base class for the GEmojis plugin, containing shared logic for both Standard and PRO editions.
 * <p>
 * This class handles the core lifecycle of the plugin (enabling, disabling, commands),
 * manages the self-hosting server for resource packs, and provides a template for
 * configuration and emoji loading that can be extended by the PRO edition.
 */
public abstract class GEmojisPlugin extends JavaPlugin implements Listener {

    /**
     * loadEmojis fills this registry, and it is cleared before every reload or zip rebuild. The
     * generator and the chat processor are constructed with this same instance, so reloads replace
     * its contents and never the object.
     */
    protected EmojiRegistry emojiRegistry;
    protected ResourcePackGenerator packGenerator;
    protected EmojiChatProcessor chatProcessor;
    protected ConfigManager configManager;
    /**
     * Null when self-hosting is off or the server failed to start, so every path that sends the
     * pack checks it first. The async zip task reassigns it, which is why sendResourcePack reads
     * it into a local before use.
     */
    protected ResourcePackServer packServer;
    /**
     * Null whenever the update checker was disabled in config at enable time. onPlayerJoin and the
     * update subcommand both test for null before calling it.
     */
    protected UpdateChecker updateChecker;

    /**
     * Gets the edition name of the plugin (e.g., "PRO").
     *
     * @return A string representing the edition.
     */
    public abstract String getEdition();

    /**
     * Factory method for creating the correct {@link ConfigManager} implementation.
     * <p>
     * Subclasses must implement this to return their specific configuration manager.
     * </p>
     *
     * @return A new instance of {@link ConfigManager}.
     */
    protected abstract ConfigManager createConfigManager();

    /**
     * Gets the emoji limit for this edition.
     *
     * @return The maximum number of emojis allowed, or -1 for unlimited.
     */
    protected int getEmojiLimit() {
        // loadEmojis treats exactly -1 as "no cap". Any other value is used as a limit: with 5,
        // only the first five PNG files are registered and a warning is sent.
        return -1;
    }

    /**
     * Gets the emoji registry for this plugin instance.
     * @return The {@link EmojiRegistry}.
     */
    public EmojiRegistry getEmojiRegistry() {
        // Null until onEnable has run.
        return emojiRegistry;
    }

    /**
     * The order matters. configManager must exist before the asset download and the generator. The
     * generator flags are set before the first generate call. Emojis are loaded before generating
     * so the zip contains them. The pack server is set up only after the startup zip has been
     * written.
     */
    @Override
    public void onEnable() {
        // Remove the update folder if it is empty
        File updateDir = getServer().getUpdateFolderFile();
        // An update folder with no entries is removed. listFiles returns null on an I/O error,
        // which leaves the folder in place, and a folder holding any file is kept.
        if (updateDir.exists() && updateDir.isDirectory()) {
            File[] updateFiles = updateDir.listFiles();
            if (updateFiles != null && updateFiles.length == 0) {
                updateDir.delete();
            }
        }

        // Setup configuration and assets
        this.configManager = createConfigManager();
        
        // Download default assets
        new DefaultAssetDownloader(this).checkAndDownload();
        
        // A fresh registry on each enable, so nothing from an earlier enable carries over.
        this.emojiRegistry = new EmojiRegistry();
        this.packGenerator = new ResourcePackGenerator(emojiRegistry, getDataFolder(), getLogger(), configManager);
        // The PRO pack parts are switched on before the start-up pack is built below.
        boolean pro = getEdition().equalsIgnoreCase("PRO");
        packGenerator.setGenerateBedrock(pro);
        packGenerator.setGenerateAnimatedShaders(pro);
        // Built once; the reload and zip paths reuse this instance rather than creating a new one.
        this.chatProcessor = new EmojiChatProcessor(emojiRegistry);

        // Initial emoji load
        loadEmojis(getServer().getConsoleSender());
        
        // Initial pack generation (sync for startup)
        File zipFile = packGenerator.generate(null);

        // Setup Self-Hosting Server if enabled
        setupPackServer();

        // Register listeners and commands
        getServer().getPluginManager().registerEvents(this, this);
        // getCommand returns null when the command is not declared in the plugin descriptor, so
        // these two lines require gemojis to be declared there.
        getCommand("gemojis").setExecutor(this);
        getCommand("gemojis").setTabCompleter(this);

        // The expansion is registered only if PlaceholderAPI is loaded at the moment this plugin
        // enables.
        if (getServer().getPluginManager().getPlugin("PlaceholderAPI") != null) {
            new GEmojisPlaceholderExpansion(this).register();
            getLogger().info("PlaceholderAPI integration enabled!");
        }

        // Initialize bStats Metrics
        int bstatsId = 31594;
        Metrics metrics = new Metrics(this, bstatsId);

        // Add custom charts
        metrics.addCustomChart(new SimplePie("plugin_edition", this::getEdition));
        // Chart values come from lambdas, so they are read whenever bStats collects data, not once
        // at enable. total_emojis therefore reflects the registry after any later reload.
        metrics.addCustomChart(new SingleLineChart("total_emojis", () -> emojiRegistry.getAllEmojis().size()));
        metrics.addCustomChart(new SimplePie("hosting_mode", () -> configManager.isSelfHost() ? "Self-Hosted" : "External"));
        metrics.addCustomChart(new SimplePie("pack_priority", () -> configManager.getResourcePackPriority()));
        metrics.addCustomChart(new SimplePie("suggestion_format", () -> configManager.getSuggestionFormat()));
        metrics.addCustomChart(new SimplePie("update_checker", () -> configManager.isUpdateCheckerEnabled() ? "Enabled" : "Disabled"));
        metrics.addCustomChart(new SimplePie("papi_hooked", () -> getServer().getPluginManager().getPlugin("PlaceholderAPI") != null ? "Hooked" : "Not Hooked"));

        // Branded console logo
        printLogo("#0099FF", "Enabled Successfully");
        // The summary prints after setupPackServer has run, so its URL line appears only if the
        // server actually started.
        printResourcePackSummary(zipFile);
        
        // Initialize Update Checker
        if (configManager.isUpdateCheckerEnabled()) {
            // Created only when enabled in config. reloadConfigAndEmojis never touches this field,
            // so toggling the setting has no effect until the next enable.
            updateChecker = new UpdateChecker(this);
            updateChecker.checkForUpdates();
        } else {
            updateChecker = null;
        }
    }

    /**
     * Prints the branded ASCII logo to the console.
     */
    private void printLogo(String hexColor, String status) {
        // The caller picks the colour: one for enable, another for disable. The emoji-count line
        // reads emojiRegistry, so this must not run before onEnable assigns it.
        TextColor color = TextColor.fromHexString(hexColor);
        ConsoleCommandSender console = getServer().getConsoleSender();

        console.sendMessage(Component.text(" ").color(color));
        console.sendMessage(Component.text("   _____ ______                  _ _     ").color(color));
        console.sendMessage(Component.text("  / ____|  ____|                (_|_)    ").color(color));
        console.sendMessage(Component.text(" | |  __| |__   _ __ ___   ___   _ _ ___ ").color(color));
        console.sendMessage(Component.text(" | | |_ |  __| | '_ ` _ \\ / _ \\ | | / __|").color(color));
        console.sendMessage(Component.text(" | |__| | |____| | | | | | (_) || | \\__ \\").color(color));
        console.sendMessage(Component.text("  \\_____|______|_| |_| |_|\\___/ | | |___/").color(color));
        console.sendMessage(Component.text("                               _/ |      ").color(color));
        console.sendMessage(Component.text("                              |__/       ").color(color));
        console.sendMessage(Component.text(" ").color(color));
        console.sendMessage(Component.text(" ▸ Edition: " + getEdition()).color(color));
        console.sendMessage(Component.text(" ▸ Version: " + getPluginMeta().getVersion()).color(color));
        console.sendMessage(Component.text(" ▸ Emojis:  " + emojiRegistry.getAllEmojis().size()).color(color));
        console.sendMessage(Component.text(" ▸ Status:  " + status).color(color));
        console.sendMessage(Component.text(" ").color(color));
    }

    private void printResourcePackSummary(File zipFile) {
        // A null or missing zip produces no output at all, not even a partial box.
        if (zipFile == null || !zipFile.exists()) return;
        
        // Bytes are divided by 1024*1024, so a 3,145,728-byte zip prints as 3.00 MB.
        double sizeMB = (double) zipFile.length() / (1024 * 1024);
        // String.format uses the default locale, so the decimal separator may come out as a comma.
        String sizeStr = String.format("%.2f MB", sizeMB);
        
        ConsoleCommandSender console = getServer().getConsoleSender();
        TextColor border = TextColor.fromHexString("#0099FF");
        TextColor title = TextColor.fromHexString("#55FF55");
        TextColor text = NamedTextColor.WHITE;
        TextColor highlight = TextColor.fromHexString("#FFFF55");

        console.sendMessage(Component.text(" ").color(border));
        console.sendMessage(Component.text("====================================").color(border));
        console.sendMessage(Component.text("      Resource Pack Generated       ").color(title));
        console.sendMessage(Component.text("====================================").color(border));
        console.sendMessage(Component.text(" Path: ").color(text).append(Component.text(zipFile.getAbsolutePath()).color(highlight)));
        console.sendMessage(Component.text(" Size: ").color(text).append(Component.text(sizeStr).color(highlight)));
        
        // The URL is shown only while self-hosting is enabled and a started server instance
        // exists.
        if (configManager.isSelfHost() && packServer != null) {
            console.sendMessage(Component.text(" URL:  ").color(text).append(Component.text(packServer.getDownloadUrl()).color(highlight)));
        }
        
        console.sendMessage(Component.text("====================================").color(border));
        console.sendMessage(Component.text(" ").color(border));
    }

    /**
     * Does nothing when self-hosting is off, leaving packServer as it was. Callers that restart
     * the server stop it and set it to null first.
     */
    private void setupPackServer() {
        if (configManager.isSelfHost()) {
            String fileName = configManager.getResourcePackFileName();
            // Appends .zip when it is missing: a configured name "pack" becomes output/pack.zip,
            // while "pack.zip" is kept as is. The check is case-sensitive, so "pack.ZIP" becomes
            // "pack.ZIP.zip".
            if (!fileName.endsWith(".zip")) fileName += ".zip";
            // Only the path is handed to the server; this method does not check whether the file
            // exists.
            File zipFile = new File(getDataFolder(), "output/" + fileName);
            packServer = new ResourcePackServer(zipFile, configManager.getServerIp(), configManager.getServerPort(), getLogger());
            
            ConsoleCommandSender console = getServer().getConsoleSender();
            // Falls back to the plugin name when the descriptor sets no logger prefix. The same
            // expression is repeated wherever the stop message is printed.
            String prefix = getPluginMeta().getLoggerPrefix() != null ? getPluginMeta().getLoggerPrefix() : getPluginMeta().getName();
            
            console.sendMessage(Component.text("[" + prefix + "] ➤ Starting selfhost server on port : " + configManager.getServerPort()).color(TextColor.fromHexString("#FFFF55")));
            
            // start reports success as a boolean instead of throwing, and a false result is
            // handled just below.
            boolean started = packServer.start();
            if (!started) {
                packServer = null; // Don't keep broken instance
                console.sendMessage(Component.text("[" + prefix + "] ✗ Selfhost server failed to start! The resource pack cannot be served.").color(TextColor.fromHexString("#FF5555")));
            }
        }
    }

    @Override
    public void onDisable() {
        // Only a server that exists is stopped; packServer is null when self-hosting was off or
        // start failed.
        if (packServer != null) {
            ConsoleCommandSender console = getServer().getConsoleSender();
            String prefix = getPluginMeta().getLoggerPrefix() != null ? getPluginMeta().getLoggerPrefix() : getPluginMeta().getName();
            console.sendMessage(Component.text("[" + prefix + "] ➤ Stopping selfhost server on port : " + configManager.getServerPort()).color(TextColor.fromHexString("#FF5555")));
            packServer.stop();
        }
        printLogo("#FF5555", "Disabled Successfully");
    }

    /**
     * Dispatches on the first argument, ignoring case. Unknown subcommands fall through to the
     * help text, and every path returns true, so Bukkit never prints the descriptor's usage line.
     */
    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Covers both a bare /gemojis and /gemojis help. The help lines come from the config
        // messages.
        if (args.length == 0 || args[0].equalsIgnoreCase("help")) {
            List<Component> helpLines = configManager.getMessageList("help-command");
            for (Component line : helpLines) {
                sender.sendMessage(line);
            }
            return true;
        }

        if (args.length > 0) {
            if (args[0].equalsIgnoreCase("reload")) {
                // reload, zip and update each require gemojis.admin; list and info have no
                // permission check.
                if (!sender.hasPermission("gemojis.admin")) {
                    sender.sendMessage(configManager.getMessage("no-permission"));
                    return true;
                }
                // A second argument reloads just that emoji id through reloadEmoji. Without one,
                // the config and every emoji are reloaded.
                if (args.length > 1) {
                    reloadEmoji(sender, args[1]);
                } else {
                    reloadConfigAndEmojis(sender);
                    // Messages are sent inside reloadConfigAndEmojis
                }
                return true;
            } else if (args[0].equalsIgnoreCase("zip")) {
                if (!sender.hasPermission("gemojis.admin")) {
                    sender.sendMessage(configManager.getMessage("no-permission"));
                    return true;
                }
                // The hosting and sending step runs only when self-hosting is on; otherwise the
                // zip is just rebuilt.
                generatePack(sender, configManager.isSelfHost());
                return true;
            } else if (args[0].equalsIgnoreCase("list")) {
                sendEmojiList(sender, args);
                return true;
            } else if (args[0].equalsIgnoreCase("info")) {
                if (args.length > 1) {
                    sendEmojiInfo(sender, args[1]);
                } else {
                    sender.sendMessage(Component.text("Usage: /gemojis info <emoji name>").color(NamedTextColor.RED));
                }
                return true;
            } else if (args[0].equalsIgnoreCase("update")) {
                if (!sender.hasPermission("gemojis.admin")) {
                    sender.sendMessage(configManager.getMessage("no-permission"));
                    return true;
                }
                if (!configManager.isUpdateCheckerEnabled()) {
                    sender.sendMessage(Component.text("The update checker is currently disabled in config.yml!").color(NamedTextColor.RED));
                    return true;
                }
                // The download starts only when a checker exists and reports an update available.
                // Its answer comes from the check started in onEnable.
                if (updateChecker != null && updateChecker.isUpdateAvailable()) {
                    // Start the update download process
                    new UpdateDownloader(this, sender, updateChecker.getLatestVersion()).startDownload();
                } else {
                    // The PRO edition uses a configurable message, and other editions get fixed
                    // red text.
                    if (this.getEdition().equalsIgnoreCase("PRO")) {
                        sender.sendMessage(configManager.getMessage("no-update-available"));
                    } else {
                        sender.sendMessage(Component.text("No update is currently available!").color(NamedTextColor.RED));
                    }
                }
                return true;
            }
        }
        
        // Default fallback (help)
        List<Component> helpLines = configManager.getMessageList("help-command");
        for (Component line : helpLines) {
            sender.sendMessage(line);
        }
        return true;
    }

    /**
     * Suggests subcommands whose names start with the typed prefix after lower-casing it, so "Re"
     * offers reload to an admin. reload, zip and update are hidden from senders without
     * gemojis.admin.
     */
    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, @NotNull String[] args) {
        List<String> completions = new ArrayList<>();
        if (args.length == 1) {
            if ("help".startsWith(args[0].toLowerCase())) {
                completions.add("help");
            }
            if (sender.hasPermission("gemojis.admin")) {
                if ("reload".startsWith(args[0].toLowerCase())) {
                    completions.add("reload");
                }
                if ("zip".startsWith(args[0].toLowerCase())) {
                    completions.add("zip");
                }
            }
            if ("list".startsWith(args[0].toLowerCase())) {
                completions.add("list");
            }
            if ("info".startsWith(args[0].toLowerCase())) {
                completions.add("info");
            }
            if (sender.hasPermission("gemojis.admin") && "update".startsWith(args[0].toLowerCase())) {
                completions.add("update");
            }
        } else if (args.length == 2) {
            if (args[0].equalsIgnoreCase("list")) {
                int itemsPerPage = 10;
                // Uses the same ten-per-page split as sendEmojiList. With 23 emojis, ceil(2.3) = 3
                // pages are offered; with none, the loop runs zero times.
                int totalPages = (int) Math.ceil((double) emojiRegistry.getAllEmojis().size() / itemsPerPage);
                for (int i = 1; i <= totalPages; i++) {
                    // The match is a plain prefix on the digits, so typing 1 with 12 pages
                    // suggests 1, 10, 11 and 12.
                    if (String.valueOf(i).startsWith(args[1])) {
                        completions.add(String.valueOf(i));
                    }
                }
            } else if (args[0].equalsIgnoreCase("info") || (args[0].equalsIgnoreCase("reload") && sender.hasPermission("gemojis.admin"))) {
                // Offers emoji ids for info, and for reload when the sender is an admin. Matching
                // ignores case, but the id is inserted as registered.
                for (Emoji emoji : emojiRegistry.getAllEmojis()) {
                    if (emoji.getId().toLowerCase().startsWith(args[1].toLowerCase())) {
                        completions.add(emoji.getId());
                    }
                }
            }
        }
        return completions;
    }

    /**
     * An unknown id gets a single red not-found line. Otherwise the id, placeholders, permission,
     * size and preview are sent, and the PRO edition adds animation, frame count and category.
     */
    private void sendEmojiInfo(CommandSender sender, String id) {
        Optional<Emoji> emojiOpt = emojiRegistry.getEmoji(id);
        if (emojiOpt.isEmpty()) {
            sender.sendMessage(Component.text("Emoji not found: " + id).color(NamedTextColor.RED));
            return;
        }

        Emoji emoji = emojiOpt.get();
        sender.sendMessage(Component.text("").append(Component.text("=== Emoji Info ===").color(NamedTextColor.AQUA)));
        sender.sendMessage(Component.text("Emoji: ").color(NamedTextColor.YELLOW).append(Component.text(emoji.getId()).color(NamedTextColor.WHITE)));
        sender.sendMessage(Component.text("Placeholders: ").color(NamedTextColor.YELLOW).append(Component.text(String.join(", ", emoji.getPlaceholders())).color(NamedTextColor.WHITE)));
        sender.sendMessage(Component.text("Permission: ").color(NamedTextColor.YELLOW).append(Component.text(emoji.getPermission()).color(NamedTextColor.WHITE)));
        sender.sendMessage(Component.text("Size: ").color(NamedTextColor.YELLOW).append(Component.text(emoji.getWidth() + "x" + emoji.getHeight()).color(NamedTextColor.WHITE)));
        if (getEdition().equalsIgnoreCase("PRO")) {
            if (emoji.isAnimated()) {
                sender.sendMessage(Component.text("Animated: ").color(NamedTextColor.YELLOW).append(Component.text("Yes").color(NamedTextColor.GREEN)));
                sender.sendMessage(Component.text("Frames: ").color(NamedTextColor.YELLOW).append(Component.text(String.valueOf(emoji.getFrames().size())).color(NamedTextColor.WHITE)));
            } else {
                sender.sendMessage(Component.text("Animated: ").color(NamedTextColor.YELLOW).append(Component.text("No").color(NamedTextColor.RED)));
            }
            // A null category is shown as Default.
            sender.sendMessage(Component.text("Category: ").color(NamedTextColor.YELLOW).append(Component.text(emoji.getCategory() != null ? emoji.getCategory() : "Default").color(NamedTextColor.WHITE)));
        }
        
        Component preview = Component.text("Preview: ").color(NamedTextColor.YELLOW).append(Component.text(emoji.getCharacter()).color(NamedTextColor.WHITE));
        sender.sendMessage(preview);
    }

    /**
     * A page argument that is not a number, such as "abc", leaves page 1. Numeric values out of
     * range are clamped by the int overload.
     */
    protected void sendEmojiList(CommandSender sender, String[] args) {
        int page = 1;
        if (args.length > 1) {
            try {
                page = Integer.parseInt(args[1]);
            } catch (NumberFormatException ignored) {}
        }
        sendEmojiList(sender, page);
    }

    /**
     * Lists ten emojis per page from the sorted list and clamps the requested page to
     * 1..totalPages. For example, /gemojis list 99 with 23 emojis shows page 3, indices 20 to 22.
     */
    protected void sendEmojiList(CommandSender sender, int page) {
        List<Emoji> allEmojis = emojiRegistry.getSortedEmojis();
        // This early return also keeps totalPages from being 0. Without it, page would be clamped
        // to 0 and start would be -10.
        if (allEmojis.isEmpty()) {
            sender.sendMessage(Component.text("No emojis are currently loaded.").color(NamedTextColor.RED));
            return;
        }

        int itemsPerPage = 10;
        int totalPages = (int) Math.ceil((double) allEmojis.size() / itemsPerPage);

        if (page < 1) page = 1;
        if (page > totalPages) page = totalPages;

        sender.sendMessage(Component.text("").append(Component.text("=== GEmojis List (Page " + page + "/" + totalPages + ") ===").color(NamedTextColor.AQUA)));

        // Page 2 gives start 10 and end min(20, size). The last page ends at the list size instead
        // of overrunning it.
        int start = (page - 1) * itemsPerPage;
        int end = Math.min(start + itemsPerPage, allEmojis.size());

        for (int i = start; i < end; i++) {
            Emoji emoji = allEmojis.get(i);
            // get(0) needs a non-empty placeholder list. loadEmojis registers each emoji with
            // exactly one placeholder.
            String primaryPlaceholder = emoji.getPlaceholders().get(0);
            
            // Each line renders the character followed by its first placeholder. Clicking copies
            // the placeholder to the clipboard instead of running anything.
            Component line = Component.text()
                    .append(Component.text(emoji.getCharacter()).color(NamedTextColor.WHITE))
                    .append(Component.text(" " + primaryPlaceholder).color(NamedTextColor.GRAY))
                    .hoverEvent(HoverEvent.showText(Component.text("Click to copy " + primaryPlaceholder).color(NamedTextColor.GREEN)))
                    .clickEvent(ClickEvent.copyToClipboard(primaryPlaceholder))
                    .build();
            sender.sendMessage(line);
        }

        // Pagination controls
        Component footer = Component.empty();
        // Previous and Next are clickable only when that page exists; otherwise they are dark grey
        // with no click action. Clicking runs /gemojis list N, which goes back through onCommand
        // and the String[] overload.
        if (page > 1) {
            footer = footer.append(Component.text("« Previous").color(NamedTextColor.YELLOW)
                    .decorate(TextDecoration.BOLD)
                    .clickEvent(ClickEvent.runCommand("/gemojis list " + (page - 1)))
                    .hoverEvent(HoverEvent.showText(Component.text("Click for previous page"))));
        } else {
            footer = footer.append(Component.text("« Previous").color(NamedTextColor.DARK_GRAY));
        }

        footer = footer.append(Component.text(" | ").color(NamedTextColor.GRAY));

        if (page < totalPages) {
            footer = footer.append(Component.text("Next »").color(NamedTextColor.YELLOW)
                    .decorate(TextDecoration.BOLD)
                    .clickEvent(ClickEvent.runCommand("/gemojis list " + (page + 1)))
                    .hoverEvent(HoverEvent.showText(Component.text("Click for next page"))));
        } else {
            footer = footer.append(Component.text("Next »").color(NamedTextColor.DARK_GRAY));
        }

        sender.sendMessage(footer);
    }

    /**
     * Reloads the config, then clears and refills the registry on the caller's thread. The pack
     * zip is not rebuilt here; that is the zip subcommand's job.
     */
    protected void reloadConfigAndEmojis(CommandSender sender) {
        // Reload config and registry
        configManager.reload();
        // Clearing first drops emojis whose files were deleted since the last load.
        emojiRegistry.clear();
        loadEmojis(sender);

        // Re-apply suggestions to all online players
        for (Player p : getServer().getOnlinePlayers()) {
            // Completions are refreshed after loading so each player gets the new set, filtered by
            // their permissions.
            updatePlayerSuggestions(p);
        }

        sender.sendMessage(configManager.getMessage("reload-success"));
    }
    /**
     * Rebuilds the registry and the zip off the main thread, then hops back to the main thread to
     * send the pack and refresh completions. A player sender sees a boss bar that advances with
     * the generator's progress callback. The console sees only the summary and the final message.
     */
    protected void generatePack(CommandSender sender, boolean sendAndHost) {
        // Only a Player can be shown a boss bar and an action bar, so any other sender leaves
        // player null and skips every progress display.
        Player player = (sender instanceof Player) ? (Player) sender : null;
        BossBar bossBar = null;

        if (player != null) {
            bossBar = BossBar.bossBar(
                    Component.text("Generating Pack..."),
                    0.0f,
                    BossBar.Color.BLUE,
                    BossBar.Overlay.PROGRESS
            );
            player.showBossBar(bossBar);
        }

        // The async lambdas need an effectively final reference, so the possibly reassigned local
        // is copied.
        final BossBar finalBossBar = bossBar;

        // Generate EVERYTHING in async
        SchedulerUtils.runAsync(this, () -> {
            // 1. Reload registry
            emojiRegistry.clear();
            loadEmojis(sender);

            // 2. Zip generation
            File zipFile = packGenerator.generate((current, total, message) -> {
                if (player != null && finalBossBar != null) {
                    // current/total gives a fraction that is clamped to 0..1: step 3 of 12 yields
                    // 0.25, and an overshoot such as 13 of 12 shows a full bar.
                    float progress = (float) current / total;
                    finalBossBar.progress(Math.max(0.0f, Math.min(1.0f, progress)));
                    finalBossBar.name(Component.text(message));
                    player.sendActionBar(Component.text("§bGEmojis: §7" + message));
                }
            });

            // Print generated resource pack summary
            printResourcePackSummary(zipFile);

            // 3. Setup Hosting if requested
            if (sendAndHost) {
                // Any running server is stopped and dropped first. setupPackServer then starts a
                // new one only when self-hosting is on.
                if (packServer != null) {
                    ConsoleCommandSender console = getServer().getConsoleSender();
                    String prefix = getPluginMeta().getLoggerPrefix() != null ? getPluginMeta().getLoggerPrefix() : getPluginMeta().getName();
                    console.sendMessage(Component.text("[" + prefix + "] ➤ Stopping selfhost server on port : " + configManager.getServerPort()).color(TextColor.fromHexString("#FF5555")));
                    packServer.stop();
                    packServer = null;
                }
                setupPackServer();
            }

            // 4. Final Sync Steps: Sending packs to players and UI updates
            SchedulerUtils.runSync(this, () -> {
                // Each online player gets the pack URL when a server is running, and otherwise has
                // server-sent packs removed. NoSuchMethodError is swallowed so servers whose API
                // lacks removeResourcePacks carry on.
                if (sendAndHost) {
                    for (Player p : getServer().getOnlinePlayers()) {
                        if (configManager.isSelfHost() && packServer != null) {
                            sendResourcePack(p);
                        } else {
                            try {
                                p.removeResourcePacks();
                            } catch (NoSuchMethodError ignored) {}
                        }
                    }
                }

                // The boss bar is hidden here on the main thread, after generation and sending
                // have finished.
                if (player != null && finalBossBar != null) {
                    player.hideBossBar(finalBossBar);
                }

                if (sendAndHost) {
                    // Each message key is paired with a default text, and the wording depends on
                    // whether the pack was hosted and sent.
                    sender.sendMessage(configManager.getMessage("pack-generated-sent", "%prefix%&#55FF55Resource pack generated and sent successfully!"));
                } else {
                    sender.sendMessage(configManager.getMessage("pack-generated-nosend", "%prefix%&#55FF55Resource pack generated! Please upload it manually since self-hosting is disabled."));
                }

                // Refreshed after the rebuild so completions match the reloaded registry.
                for (Player p : getServer().getOnlinePlayers()) {
                    updatePlayerSuggestions(p);
                }
            });
        });
    }

    /**
     * Same restart-and-send sequence as the end of the zip task, but it runs on the caller's
     * thread and does not regenerate anything. It serves whatever file setupPackServer points at
     * in the output folder.
     */
    protected void hostAndSendPack(CommandSender sender) {
        // Handle Self-Hosting logic and sending to all players
        if (packServer != null) {
            ConsoleCommandSender console = getServer().getConsoleSender();
            String prefix = getPluginMeta().getLoggerPrefix() != null ? getPluginMeta().getLoggerPrefix() : getPluginMeta().getName();
            console.sendMessage(Component.text("[" + prefix + "] ➤ Stopping selfhost server on port : " + configManager.getServerPort()).color(TextColor.fromHexString("#FF5555")));
            packServer.stop();
            packServer = null;
        }
        setupPackServer();

        for (Player p : getServer().getOnlinePlayers()) {
            if (configManager.isSelfHost() && packServer != null) {
                sendResourcePack(p);
            } else {
                try {
                    p.removeResourcePacks();
                } catch (NoSuchMethodError ignored) {}
            }
        }
        sender.sendMessage(configManager.getMessage("pack-uploaded-sent", "%prefix%&#55FF55Resource pack uploaded and sent successfully!"));
    }

    private void sendResourcePack(Player player) {
        Component prompt = configManager.getMessage("resourcepack-prompt");
        // A null hash means the client does not verify the download. With force false the client
        // may decline, and onResourcePackStatus handles declines when the priority is REQUIRED.
        // The zip task may clear packServer on its own thread after the caller's check; it sends
        // the pack to every online player once the new server runs.
        ResourcePackServer server = packServer;
        if (server != null) player.setResourcePack(server.getDownloadUrl(), null, prompt, false);
    }

    /**
     * Replaces the player's custom chat completions. It first removes the placeholders and
     * characters of every emoji now registered, then adds only those the player has permission
     * for. The format comparison is case-sensitive, so any value other than exactly ACTUAL,
     * including "actual", offers placeholders.
     */
    private void updatePlayerSuggestions(Player player) {
        List<String> allPossible = new ArrayList<>();
        for (Emoji emoji : emojiRegistry.getAllEmojis()) {
            allPossible.addAll(emoji.getPlaceholders());
            allPossible.add(emoji.getCharacter());
        }

        player.removeCustomChatCompletions(allPossible);

        List<String> suggestions = new ArrayList<>();
        boolean useActual = configManager.getSuggestionFormat().equals("ACTUAL");

        for (Emoji emoji : emojiRegistry.getAllEmojis()) {
            if (player.hasPermission(emoji.getPermission())) {
                if (useActual) {
                    suggestions.add(emoji.getCharacter()); // Suggest the actual font character
                } else {
                    // Add all placeholders (e.g. :glasses: :cool:)
                    suggestions.addAll(emoji.getPlaceholders());
                }
            }
        }

        player.addCustomChatCompletions(suggestions);
    }

    /**
     * Registers each .png in the emojis folder as an emoji whose id is the file name without .png
     * and whose only placeholder is :id:. listFiles gives no guaranteed order, so when the limit
     * cuts the list, which files are kept depends on the file system.
     */
    protected void loadEmojis(CommandSender sender) {
        File emojiDir = new File(getDataFolder(), "emojis");
        // Creating the folder on first start lets listFiles return an empty array instead of null.
        if (!emojiDir.exists()) emojiDir.mkdirs();

        // The suffix check is case-sensitive, so a file named smile.PNG is skipped.
        File[] files = emojiDir.listFiles((dir, name) -> name.endsWith(".png"));
        // listFiles returns null on an I/O error; then nothing is registered and the registry
        // stays as the caller left it.
        if (files == null) return;
        
        int limit = getEmojiLimit();
        // The warning is sent only when a sender is given, and a player sender also causes a copy
        // to go to the console. Loading still proceeds, stopping after limit files.
        if (limit != -1 && files.length > limit) {
            Component errorMsg = Component.text("[SynoLix] " + getEdition() + " Edition Limit: You have exceeded the maximum of " + limit + " emojis. Only the first " + limit + " will be loaded!")
                    .color(NamedTextColor.RED);
            if (sender != null) {
                sender.sendMessage(errorMsg);
                // Also send to console if it's a player
                if (sender instanceof Player) {
                    getServer().getConsoleSender().sendMessage(errorMsg);
                }
            }
        }

        int count = 0;
        for (File file : files) {
            if (limit != -1 && count >= limit) break;
            // replace removes every ".png", not only the suffix: "a.png.png" gives the id "a" and
            // the placeholder ":a:".
            String id = file.getName().replace(".png", "");
            // Default placeholder format: :id:
            List<String> placeholders = Collections.singletonList(":" + id + ":");
            emojiRegistry.registerEmoji(id, placeholders, file.getName(), null);
            count++;
        }
    }

    /**
     * Runs at HIGHEST and skips chats that are already cancelled. A notice is sent only if notify
     * is enabled. Only the action CANCEL_EVENT stops the message; any other action falls through
     * and the message is processed anyway.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onChat(AsyncChatEvent event) {
        if (!configManager.isReplaceInChat()) return;

        if (chatProcessor.containsUnauthorizedEmojis(event.getPlayer(), event.originalMessage())) {
            if (configManager.isNotifyNoPermission()) {
                event.getPlayer().sendMessage(configManager.getMessage("no-permission-chat"));
            }

            if (configManager.getNoPermissionActionChat().equals("CANCEL_EVENT")) {
                event.setCancelled(true);
                return;
            }
        }

        // The new message is built from originalMessage, so changes that lower-priority listeners
        // made to message() are not carried into it.
        event.message(chatProcessor.process(event.getPlayer(), event.originalMessage()));
    }

    /**
     * All four lines are checked before any is rewritten, so one line with an unauthorized emoji
     * can cancel the whole sign. Each line is null-checked because event.line may return null.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onSignChange(SignChangeEvent event) {
        if (!configManager.isReplaceInSigns()) return;

        boolean hasUnauthorized = false;
        // Sign lines are indexed 0 to 3; the loop stops at the first offending line.
        for (int i = 0; i < 4; i++) {
            Component line = event.line(i);
            if (line != null && chatProcessor.containsUnauthorizedEmojis(event.getPlayer(), line)) {
                hasUnauthorized = true;
                break;
            }
        }

        if (hasUnauthorized) {
            if (configManager.isNotifyNoPermission()) {
                event.getPlayer().sendMessage(configManager.getMessage("no-permission-signs"));
            }

            if (configManager.getNoPermissionActionSigns().equals("CANCEL_EVENT")) {
                event.setCancelled(true);
                return;
            }
        }

        // Each line is processed on its own, so an emoji placeholder split across two lines is not
        // matched.
        for (int i = 0; i < 4; i++) {
            Component line = event.line(i);
            if (line != null) {
                event.line(i, chatProcessor.process(event.getPlayer(), line));
            }
        }
    }

    /**
     * Only a result with a custom display name is touched. Under CANCEL_EVENT the result slot is
     * cleared so nothing can be taken; otherwise the name is processed and written back.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onAnvilPrepare(PrepareAnvilEvent event) {
        if (!configManager.isReplaceInAnvils()) return;
        
        // The cast requires the anvil viewer to be a Player.
        Player player = (Player) event.getView().getPlayer();
        ItemStack result = event.getResult();
        if (result != null && result.hasItemMeta()) {
            ItemMeta meta = result.getItemMeta();
            if (meta.hasDisplayName()) {
                Component name = meta.displayName();
                if (name != null) {
                    if (chatProcessor.containsUnauthorizedEmojis(player, name)) {
                        if (configManager.isNotifyNoPermission()) {
                            player.sendMessage(configManager.getMessage("no-permission-anvils"));
                        }

                        if (configManager.getNoPermissionActionAnvils().equals("CANCEL_EVENT")) {
                            event.setResult(null);
                            return;
                        }
                    }

                    // getItemMeta returns a copy, so the edited meta must be set back on the item
                    // and the item set back on the event.
                    meta.displayName(chatProcessor.process(player, name));
                    result.setItemMeta(meta);
                    event.setResult(result);
                }
            }
        }
    }

    /**
     * Works on the raw command text, including the leading slash, with the string-based check and
     * processString instead of Components.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onCommandPreprocess(PlayerCommandPreprocessEvent event) {
        if (!configManager.isReplaceInCommands()) return;

        if (chatProcessor.containsUnauthorizedEmojis(event.getPlayer(), event.getMessage())) {
            if (configManager.isNotifyNoPermission()) {
                event.getPlayer().sendMessage(configManager.getMessage("no-permission-commands"));
            }

            if (configManager.getNoPermissionActionCommands().equals("CANCEL_EVENT")) {
                event.setCancelled(true);
                return;
            }
        }

        event.setMessage(chatProcessor.processString(event.getPlayer(), event.getMessage()));
    }

    /**
     * Completions are refreshed first, then the pack is sent if a server is running. Finally,
     * admins or ops are told about an update if a checker exists.
     */
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        updatePlayerSuggestions(event.getPlayer());
        if (configManager.isSelfHost() && packServer != null) {
            sendResourcePack(event.getPlayer());
        }

        if ((event.getPlayer().hasPermission("gemojis.admin") || event.getPlayer().isOp()) && updateChecker != null) {
            updateChecker.notifyPlayer(event.getPlayer());
        }
    }

    /**
     * Fired when the server sends a player their command list, for example on join. Refreshing
     * completions here rebuilds them from the player's current permissions.
     */
    @EventHandler
    public void onPlayerCommandSend(PlayerCommandSendEvent event) {
        updatePlayerSuggestions(event.getPlayer());
    }

    /**
     * Kicks only when self-hosting is on and the priority equals exactly REQUIRED. DECLINED and
     * FAILED_DOWNLOAD lead to a kick, while other statuses such as ACCEPTED or SUCCESSFULLY_LOADED
     * do nothing.
     */
    @EventHandler
    public void onResourcePackStatus(PlayerResourcePackStatusEvent event) {
        if (!configManager.isSelfHost()) return;
        if (!configManager.getResourcePackPriority().equals("REQUIRED")) return;

        if (event.getStatus() == PlayerResourcePackStatusEvent.Status.DECLINED ||
            event.getStatus() == PlayerResourcePackStatusEvent.Status.FAILED_DOWNLOAD) {
            
            // The kick is handed to the main-thread scheduler rather than run inside the handler.
            SchedulerUtils.runSync(this, () -> 
                event.getPlayer().kick(configManager.getMessage("resourcepack-required-kick"))
            );
        }
    }

    protected void reloadEmoji(CommandSender sender, String id) {
        // Reloading a single emoji is only supported by the PRO edition, which overrides this
        sender.sendMessage(Component.text("Hot reloading specific emojis is only available in the PRO edition!").color(NamedTextColor.RED));
    }
}
