package org.synolix.gemojis.core.util;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.CommandSender;
import org.synolix.gemojis.core.GEmojisPlugin;

/**
 * Downloads one version's jar from update-checker.download-url in config.yml (with %version%)
 * into the server's update folder, under the running jar's file name, so the server swaps it in
 * on the next start.
 */
public class UpdateDownloader {

    private final GEmojisPlugin plugin;
    private final CommandSender sender;
    private final String version;

    public UpdateDownloader(GEmojisPlugin plugin, CommandSender sender, String version) {
        this.plugin = plugin;
        this.sender = sender;
        this.version = version;
    }

    /**
     * Downloads asynchronously and tells the sender how it went.
     */
    public void startDownload() {
        sender.sendMessage(Component.text("[GEmojis] Downloading version " + version + "...").color(NamedTextColor.YELLOW));
        String url = plugin.getConfig().getString("update-checker.download-url", "").replace("%version%", version);
        SchedulerUtils.runAsync(plugin, () -> {
            Component result;
            try {
                // The update folder only swaps in a jar whose name matches the installed one.
                String jarName = new File(plugin.getClass().getProtectionDomain().getCodeSource().getLocation().toURI()).getName();
                File target = new File(plugin.getServer().getUpdateFolderFile(), jarName);
                target.getParentFile().mkdirs();
                try (InputStream in = DefaultAssetDownloader.open(url)) {
                    Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                plugin.getLogger().info("[SynoLix] Downloaded version " + version + " to " + target.getPath());
                result = Component.text("[GEmojis] Version " + version + " downloaded. Restart the server to apply it.")
                        .color(NamedTextColor.GREEN);
            } catch (Exception e) {
                plugin.getLogger().warning("[SynoLix] Update download failed: " + e);
                result = Component.text("[GEmojis] The update download failed: " + e.getMessage()).color(NamedTextColor.RED);
            }
            Component message = result;
            SchedulerUtils.runSync(plugin, () -> sender.sendMessage(message));
        });
    }
}
