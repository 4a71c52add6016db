// Stand-in for PlaceholderAPI's PlaceholderExpansion.
package me.clip.placeholderapi.expansion;

import java.util.Locale;
import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;

/** Answers the placeholders of one identifier. */
public abstract class PlaceholderExpansion {
    /** The identifier. */
    public abstract @NotNull String getIdentifier();

    /** The author. */
    public abstract @NotNull String getAuthor();

    /** The version. */
    public abstract @NotNull String getVersion();

    /** Whether it survives reloads. */
    public boolean persist() { return false; }

    /** The value for these params, or null. */
    public String onRequest(OfflinePlayer player, @NotNull String params) { return null; }

    /** Registers it. */
    public boolean register() {
        PlaceholderAPI.EXPANSIONS.put(getIdentifier().toLowerCase(Locale.ROOT), this);
        return true;
    }
}
