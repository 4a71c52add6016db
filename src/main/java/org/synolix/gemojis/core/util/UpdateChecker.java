package org.synolix.gemojis.core.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.entity.Player;
import org.synolix.gemojis.core.GEmojisPlugin;

/**
 * Reads the latest released version as plain text from update-checker.version-url in config.yml
 * and compares it with the running version.
 */
public class UpdateChecker {

    private final GEmojisPlugin plugin;
    private volatile boolean updateAvailable = false;
    private volatile String latestVersion;

    public UpdateChecker(GEmojisPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Checks asynchronously and logs the result.
     */
    public void checkForUpdates() {
        SchedulerUtils.runAsync(plugin, () -> {
            String current = plugin.getPluginMeta().getVersion();
            try (InputStream in = DefaultAssetDownloader.open(plugin.getConfig().getString("update-checker.version-url", ""))) {
                latestVersion = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            } catch (IOException | IllegalArgumentException e) {
                plugin.getLogger().warning("[SynoLix] Could not check for updates: " + e);
                return;
            }
            updateAvailable = isNewer(latestVersion, current);
            if (updateAvailable) {
                plugin.getLogger().info("[SynoLix] A new version is available: " + latestVersion + " (running " + current
                        + "). Use /gemojis update to download it.");
            } else {
                plugin.getLogger().info("[SynoLix] You are running the latest version (" + current + ").");
            }
        });
    }

    /**
     * Compares dotted versions number by number, so 1.10.0 is newer than 1.9.2. Missing parts
     * count as 0 and anything after a part's digits (such as "-SNAPSHOT") is ignored.
     */
    static boolean isNewer(String latest, String current) {
        String[] a = latest.split("\\.");
        String[] b = current.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? leadingNumber(a[i]) : 0;
            int y = i < b.length ? leadingNumber(b[i]) : 0;
            if (x != y) return x > y;
        }
        return false;
    }

    private static int leadingNumber(String part) {
        String digits = part.replaceAll("^(\\d*).*$", "$1");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    public boolean isUpdateAvailable() {
        return updateAvailable;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    /**
     * Tells a player of a newer version, with a click that runs /gemojis update.
     */
    public void notifyPlayer(Player player) {
        if (!updateAvailable) return;
        player.sendMessage(Component.text("[GEmojis] A new version is available: " + latestVersion
                + " (running " + plugin.getPluginMeta().getVersion() + "). Use /gemojis update to download it.")
                .color(NamedTextColor.YELLOW)
                .clickEvent(ClickEvent.runCommand("/gemojis update")));
    }
}
