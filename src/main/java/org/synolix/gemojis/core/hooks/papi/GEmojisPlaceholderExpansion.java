package org.synolix.gemojis.core.hooks.papi;

import java.util.Optional;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.synolix.gemojis.core.GEmojisPlugin;
import org.synolix.gemojis.core.model.Emoji;
import org.jetbrains.annotations.NotNull;

/**
 * PlaceholderAPI expansion for GEmojis
 */
public class GEmojisPlaceholderExpansion extends PlaceholderExpansion {

    private final GEmojisPlugin plugin;

    public GEmojisPlaceholderExpansion(GEmojisPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    @NotNull
    public String getIdentifier() {
        // This forms the %gemojis_<params>% prefix. Changing it breaks every placeholder already
        // in use.
        return "gemojis";
    }

    @Override
    @NotNull
    public String getAuthor() {
        // An empty author list yields an empty string.
        return String.join(", ", plugin.getPluginMeta().getAuthors());
    }

    @Override
    @NotNull
    public String getVersion() {
        return plugin.getPluginMeta().getVersion();
    }

    @Override
    public boolean persist() {
        return true; // Keep the expansion registered after reload
    }

    @Override
    public String onRequest(OfflinePlayer player, @NotNull String params) {
        // params is the part after %gemojis_
        // e.g. %gemojis_Smile% -> Smile

        // Look up the emoji
        Optional<Emoji> emojiOpt = plugin.getEmojiRegistry().getEmoji(params);

        if (emojiOpt.isPresent()) {
            return emojiOpt.get().getCharacter();
        }

        return null; // Return null if not found (shows %gemojis_Smile% literally)
    }
}
