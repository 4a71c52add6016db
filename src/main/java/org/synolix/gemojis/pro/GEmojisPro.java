/*
 * Extends the core plugin with a PRO edition that turns image files dropped into the data folder's
 * emojis directory into entries of emojis.yml, registers or hot-reloads those entries, and shows
 * emoji lists to players as an inventory menu or a written book. loadEmojis first converts GIFs
 * into frame folders through GifExtractor, then adds new PNGs, saves emojis.yml only if an entry
 * was added, and finally registers every entry under the emojis section. reloadEmoji reads the
 * same keys with the same defaults from disk but calls updateEmoji for a single id. sendEmojiList
 * opens CategoryGUI when no category is given, and otherwise builds a book of six emojis per page;
 * non-player senders fall back to the core listing.
 */
package org.synolix.gemojis.pro;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.kyori.adventure.inventory.Book;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextReplacementConfig;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.synolix.gemojis.core.GEmojisPlugin;
import org.synolix.gemojis.core.config.ConfigManager;
import org.synolix.gemojis.core.model.Emoji;
import org.synolix.gemojis.pro.config.ProConfigManager;
import org.synolix.gemojis.pro.gui.CategoryGUI;
import org.synolix.gemojis.pro.listeners.InventoryListener;
import org.synolix.gemojis.pro.util.GifExtractor;

public class GEmojisPro extends GEmojisPlugin {

    @Override
    public String getEdition() {
        return "PRO";
    }

    @Override
    protected ConfigManager createConfigManager() {
        return new ProConfigManager(this);
    }

    @Override
    public void onEnable() {
        // The inventory listener is registered before super.onEnable runs. The Bedrock and
        // animated-shader flags are set by super.onEnable for the PRO edition before it builds the
        // start-up pack, which setting them here afterwards would miss.
        getServer().getPluginManager().registerEvents(new InventoryListener(), this);
        super.onEnable();
    }

    @Override
    protected void loadEmojis(CommandSender sender) {
        // The emojis and emojis/animated folders are created on first run so that listFiles below
        // has a directory to scan and GifExtractor has a parent for its frame folders.
        File emojiDir = new File(getDataFolder(), "emojis");
        if (!emojiDir.exists())
            emojiDir.mkdirs();
        File emojisFile = new File(getDataFolder(), "emojis.yml");
        // When emojis.yml is absent this yields an empty configuration, so every image found
        // becomes a new entry.
        YamlConfiguration emojisConfig = YamlConfiguration.loadConfiguration(emojisFile);
        File animatedDir = new File(emojiDir, "animated");
        if (!animatedDir.exists())
            animatedDir.mkdirs();
        // Tracks whether any entry was added, so emojis.yml is rewritten only when something
        // changed.
        boolean modified = false;
        // Convert dropped-in GIFs into frame sequences and register them as animated emojis
        File[] gifFiles = emojiDir.listFiles((dir, name) -> name.endsWith(".gif"));
        if (gifFiles != null) {
            for (File gif : gifFiles) {
                try {
                    // Frames are written even when the id already exists in emojis.yml; in that
                    // case the stored entry, including its frames list, is left unchanged.
                    List<String> frames = GifExtractor.extractFrames(gif, animatedDir);
                    // The frames list keeps GifExtractor's folder, animated/<name>. replace removes
                    // every ".gif", so "a.gif.gif" becomes "a"; other dots become underscores,
                    // since a dot in the id would split the emojis.yml path into nested sections.
                    String id = gif.getName().replace(".gif", "").replace('.', '_');
                    // An existing entry is never overwritten, so hand edits to its placeholder,
                    // permission or timing survive later imports.
                    if (!emojisConfig.contains("emojis." + id)) {
                        emojisConfig.set("emojis." + id + ".placeholder", Collections.singletonList(":" + id + ":"));
                        emojisConfig.set("emojis." + id + ".permission", "gemojis.emoji." + id);
                        emojisConfig.set("emojis." + id + ".animated", true);
                        // Matches the default of 2 read back below when frametime is missing.
                        emojisConfig.set("emojis." + id + ".frametime", 2);
                        emojisConfig.set("emojis." + id + ".frames", frames);
                        modified = true;
                    }
                    // The GIF is deleted only after extraction succeeds; if extractFrames throws,
                    // the catch logs and the file stays, so a later load tries it again.
                    gif.delete();
                } catch (Exception e) {
                    getLogger().severe("Failed to extract GIF " + gif.getName() + ": " + e.getMessage());
                }
            }
        }
        // Only direct children of emojiDir are listed, so the frame PNGs inside animated are not
        // part of this scan.
        File[] files = emojiDir.listFiles((dir, name) -> name.endsWith(".png") && !dir.getName().equals("animated"));
        // A null listing means emojiDir could not be read; the method then returns before saving
        // or registering anything.
        if (files == null)
            return;
        for (File file : files) {
            // A directory whose name ends in .png is not an image, so it is skipped.
            if (file.isDirectory())
                continue;
            // A dot in the id would split the emojis.yml path, so "thumbs.up.png" gets id thumbs_up.
            String id = file.getName().replace(".png", "").replace('.', '_');
            if (!emojisConfig.contains("emojis." + id)) {
                emojisConfig.set("emojis." + id + ".placeholder", Collections.singletonList(":" + id + ":"));
                emojisConfig.set("emojis." + id + ".permission", "gemojis.emoji." + id);
                // PNG entries store their file name, while GIF entries store frames and leave file
                // to its default of id.png.
                emojisConfig.set("emojis." + id + ".file", file.getName());
                modified = true;
            }
        }
        if (modified) {
            try {
                emojisConfig.save(emojisFile);
            } catch (IOException e) {
                getLogger().severe("Could not save emojis.yml: " + e.getMessage());
            }
        }
        // Every key under emojis is registered, including entries written by hand, with a default
        // for each missing setting.
        ConfigurationSection section = emojisConfig.getConfigurationSection("emojis");
        if (section != null) {
            for (String id : section.getKeys(false)) {
                List<String> placeholders;
                // The placeholder may be a YAML list or a single string; both become a list, and a
                // missing key gives [":id:"].
                if (section.isList(id + ".placeholder")) {
                    placeholders = section.getStringList(id + ".placeholder");
                } else {
                    String single = section.getString(id + ".placeholder", ":" + id + ":");
                    placeholders = Collections.singletonList(single);
                }
                // Example: for id smile with only a placeholder set, this yields file smile.png,
                // permission gemojis.emoji.smile, category General, not animated, frametime 2,
                // finalDim 256, gridSize 1 and an empty frames list.
                String fileName = section.getString(id + ".file", id + ".png");
                String permission = section.getString(id + ".permission", "gemojis.emoji." + id);
                String category = section.getString(id + ".category", "General");
                boolean animated = section.getBoolean(id + ".animated", false);
                int frametime = section.getInt(id + ".frametime", 2);
                int finalDim = section.getInt(id + ".finalDim", 256);
                int gridSize = section.getInt(id + ".gridSize", 1);
                List<String> frames = section.getStringList(id + ".frames");
                getEmojiRegistry().registerEmoji(id, placeholders, fileName, permission, category, animated, frames,
                        frametime);
                // registerEmoji takes no finalDim or gridSize, so they are set on the registered
                // Emoji afterwards; if the registry holds nothing under id, they are dropped.
                getEmojiRegistry().getEmoji(id).ifPresent(emoji -> {
                    emoji.setFinalDim(finalDim);
                    emoji.setGridSize(gridSize);
                });
            }
        }
    }

    @Override
    protected void reloadEmoji(CommandSender sender, String id) {
        File emojisFile = new File(getDataFolder(), "emojis.yml");
        // A missing file gets the same not-found reply as a missing entry.
        if (!emojisFile.exists()) {
            sender.sendMessage(configManager.getMessage("emoji-hot-reload-not-found").replaceText(
                    TextReplacementConfig.builder().matchLiteral("%emoji%").replacement(id).build()));
            return;
        }
        YamlConfiguration emojisConfig = YamlConfiguration.loadConfiguration(emojisFile);
        ConfigurationSection section = emojisConfig.getConfigurationSection("emojis");
        if (section != null && section.contains(id)) {
            List<String> placeholders;
            // Key names and defaults match loadEmojis, so a change to one block has to be mirrored
            // in the other.
            if (section.isList(id + ".placeholder")) {
                placeholders = section.getStringList(id + ".placeholder");
            } else {
                String single = section.getString(id + ".placeholder", ":" + id + ":");
                placeholders = Collections.singletonList(single);
            }
            String fileName = section.getString(id + ".file", id + ".png");
            String permission = section.getString(id + ".permission", "gemojis.emoji." + id);
            String category = section.getString(id + ".category", "General");
            boolean animated = section.getBoolean(id + ".animated", false);
            int frametime = section.getInt(id + ".frametime", 2);
            int finalDim = section.getInt(id + ".finalDim", 256);
            int gridSize = section.getInt(id + ".gridSize", 1);
            List<String> frames = section.getStringList(id + ".frames");
            // The boolean from updateEmoji picks the success or failure reply, and finalDim and
            // gridSize are applied only on success.
            boolean success = getEmojiRegistry().updateEmoji(id, placeholders, fileName, permission, category, animated,
                    frames, frametime);
            if (success) {
                getEmojiRegistry().getEmoji(id).ifPresent(emoji -> {
                    emoji.setFinalDim(finalDim);
                    emoji.setGridSize(gridSize);
                });
                sender.sendMessage(configManager.getMessage("emoji-hot-reloaded").replaceText(
                        TextReplacementConfig.builder().matchLiteral("%emoji%").replacement(id).build()));
            } else {
                sender.sendMessage(configManager.getMessage("emoji-hot-reload-failed").replaceText(
                        TextReplacementConfig.builder().matchLiteral("%emoji%").replacement(id).build()));
            }
        } else {
            sender.sendMessage(configManager.getMessage("emoji-hot-reload-not-found").replaceText(
                    TextReplacementConfig.builder().matchLiteral("%emoji%").replacement(id).build()));
        }
    }

    @Override
    protected void sendEmojiList(CommandSender sender, String[] args) {
        if (!(sender instanceof Player)) {
            super.sendEmojiList(sender, args);
            return;
        }
        // With no category argument, players get the inventory menu instead of a book.
        if (args.length <= 1) {
            CategoryGUI gui = new CategoryGUI(getEmojiRegistry());
            gui.open((Player) sender);
            return;
        }
        // Underscores stand for spaces, so the argument Food_and_Drink looks up the category "Food
        // and Drink".
        String category = args[1].replace("_", " ");
        int page = 1;
        if (args.length > 2) {
            try {
                // A non-numeric page leaves page at 1; page is used only by the non-player branch
                // below, and the book holds every page of the category.
                page = Integer.parseInt(args[2]);
            } catch (NumberFormatException ignored) {
            }
        }
        sendEmojiListCategory(sender, category, page);
    }

    /**
     * Builds a written book with one page for each six emojis of the category and opens it for the
     * player.
     */
    private void sendEmojiListCategory(CommandSender sender, String category, int page) {
        if (!(sender instanceof Player player)) {
            super.sendEmojiList(sender, page);
            return;
        }
        List<Emoji> allEmojis = getEmojiRegistry().getEmojisByCategory(category);
        if (allEmojis.isEmpty()) {
            player.sendMessage(Component.text("No emojis found in category: " + category).color(NamedTextColor.RED));
            return;
        }
        int itemsPerPage = 6;
        // Example: 13 emojis give ceil(13 / 6) = 3 pages holding 6, 6 and 1 emojis.
        int totalPages = (int) Math.ceil((double) allEmojis.size() / itemsPerPage);
        List<Component> pages = new ArrayList<>();
        for (int p = 0; p < totalPages; p++) {
            Component pageContent = Component.text()
                    .append(Component.text("     🔮 "))
                    .append(Component.text("GEmojis").color(NamedTextColor.DARK_AQUA).decorate(TextDecoration.BOLD))
                    .append(Component.text(" 🔮\n\n").color(NamedTextColor.BLACK).decoration(TextDecoration.BOLD, false))
                    .build();
            int start = p * itemsPerPage;
            // For p = 2 with 13 emojis, start is 12 and end is min(18, 13) = 13, so the last page
            // shows one line.
            int end = Math.min(start + itemsPerPage, allEmojis.size());
            for (int i = start; i < end; i++) {
                Emoji emoji = allEmojis.get(i);
                // get(0) requires each emoji in the category to have at least one placeholder.
                String primaryPlaceholder = emoji.getPlaceholders().get(0);
                // Clicking the line copies the placeholder to the clipboard rather than sending it
                // to chat.
                Component line = Component.text()
                        .append(Component.text(emoji.getCharacter()).color(NamedTextColor.WHITE))
                        .append(Component.text(" " + primaryPlaceholder + "\n").color(NamedTextColor.DARK_GRAY))
                        .hoverEvent(HoverEvent.showText(
                                Component.text("Click to copy " + primaryPlaceholder).color(NamedTextColor.GREEN)))
                        .clickEvent(ClickEvent.copyToClipboard(primaryPlaceholder))
                        .build();
                pageContent = pageContent.append(line);
            }
            pageContent = pageContent.append(Component.text("\n      Page " + (p + 1) + "/" + totalPages)
                    .color(NamedTextColor.DARK_GRAY));
            // Each page ends with a link that runs /gemojis list to return to category selection.
            pageContent = pageContent.append(
                    Component.text("\n\n[ « Back to Categories ]")
                            .color(NamedTextColor.BLUE)
                            .decorate(TextDecoration.BOLD)
                            .hoverEvent(HoverEvent.showText(Component.text("Return to category selection")))
                            .clickEvent(ClickEvent.runCommand("/gemojis list")));
            pages.add(pageContent);
        }
        Book book = Book.builder()
                .title(Component.text("GEmojis List"))
                .author(Component.text("Server"))
                .pages(pages)
                .build();
        player.openBook(book);
    }
}
