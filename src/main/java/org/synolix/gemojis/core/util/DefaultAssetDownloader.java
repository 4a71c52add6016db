package org.synolix.gemojis.core.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.synolix.gemojis.core.GEmojisPlugin;

/**
 * Fetches the default emojis and pack logo on a first start, so a new install has something to
 * show. The assets come as one zip laid out like the data folder, from default-assets.url in
 * config.yml.
 */
public class DefaultAssetDownloader {

    private final GEmojisPlugin plugin;

    public DefaultAssetDownloader(GEmojisPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Downloads and unpacks the default assets when the emojis folder does not exist yet. A
     * failure is logged and the start goes on without them.
     */
    public void checkAndDownload() {
        // An existing folder, even an empty one, means the owner has already set emojis up.
        if (new File(plugin.getDataFolder(), "emojis").exists()) return;
        String url = plugin.getConfig().getString("default-assets.url", "");
        if (url.isEmpty()) return;

        plugin.getLogger().info("[SynoLix] First start: downloading the default emojis...");
        try {
            int count = 0;
            try (ZipInputStream zip = new ZipInputStream(open(url))) {
                ZipEntry entry;
                while ((entry = zip.getNextEntry()) != null) {
                    File target = new File(plugin.getDataFolder(), entry.getName());
                    if (entry.isDirectory()) {
                        target.mkdirs();
                        continue;
                    }
                    target.getParentFile().mkdirs();
                    Files.copy(zip, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    count++;
                }
            }
            plugin.getLogger().info("[SynoLix] Downloaded " + count + " default asset file(s).");
        } catch (IOException | IllegalArgumentException e) {
            plugin.getLogger().warning("[SynoLix] Could not download the default assets: " + e);
        }
    }

    /**
     * Opens a download with the plugin's time-outs. The update checker and downloader share it.
     */
    static InputStream open(String url) throws IOException {
        URLConnection connection = URI.create(url).toURL().openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(15000);
        return connection.getInputStream();
    }
}
