/*
 * Supplies vanilla text-rendering shader sources for a list of game versions. getVanillaShaders
 * makes sure each version's client jar sits in the plugin's cache folder, calling
 * downloadClientJar for any that is missing. It then streams the jar's entries and keeps the
 * rendertype_text vertex, fragment, combined GLSL and JSON files as strings. downloadClientJar
 * resolves a version through the manifest, then through its version descriptor, then fetches the
 * jar. Cached jars are reused on later calls and never refreshed.
 */
package org.synolix.gemojis.core.pack;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts vanilla `rendertype_text.vsh`, `rendertype_text.fsh`, 
 * `rendertype_text.glsl` and `rendertype_text.json` files from Minecraft client JARs automatically.
 */
public class VanillaAssetDownloader {

    /**
     * The manifest's versions array is searched by id to find each version's descriptor url.
     */
    private static final String MANIFEST_URL = "https://piston-meta.mojang.com/mc/game/version_manifest_v2.json";
    private final File cacheDir;
    private final Logger logger;
    private final Gson gson = new Gson();

    public VanillaAssetDownloader(File pluginFolder, Logger logger) {
        // The cache folder is created up front; jars are stored here as client-<version>.jar.
        this.cacheDir = new File(pluginFolder, "cache");
        this.logger = logger;
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    /**
     * Downloads Minecraft client jar for specific version if not already cached,
     * and extracts target shader files.
     *
     * @param mcVersions List of target versions
     * @return Map of shader key -> content
     */
    public Map<String, String> getVanillaShaders(String[] mcVersions) {
        Map<String, String> shaders = new HashMap<>();
        // Each version is handled on its own. A failed download skips that version and adds no map
        // entries, and the next version is still tried.
        for (String mcVersion : mcVersions) {
            File clientJar = new File(cacheDir, "client-" + mcVersion + ".jar");
            if (!clientJar.exists()) {
                logger.info("[SynoLix] Downloading client jar for " + mcVersion + "... This may take a moment.");
                boolean success = downloadClientJar(mcVersion, clientJar);
                if (!success) {
                    logger.severe("[SynoLix] FAILED to download client jar for " + mcVersion + "! Skipping.");
                    continue;
                }
                logger.info("[SynoLix] Successfully downloaded client jar for " + mcVersion + ".");
            } else {
                logger.info("[SynoLix] Using cached client jar for " + mcVersion + ".");
            }

            int foundCount = 0;
            // ZipInputStream reads the jar in sequence. After getNextEntry, read returns only the
            // current entry's bytes until that entry is used up, which is how the inner loop
            // copies exactly one file.
            try (ZipInputStream zis = new ZipInputStream(new FileInputStream(clientJar))) {
                ZipEntry entry;
                while ((entry = zis.getNextEntry()) != null) {
                    String name = entry.getName();
                    // Names are matched by suffix, so a file is found in whatever directory it
                    // sits. JSON files whose path mentions background or see_through are skipped
                    // so that only the plain variant is kept.
                    boolean isExactTextShader = name.endsWith("/rendertype_text.vsh") ||
                            name.endsWith("/rendertype_text.fsh") ||
                            name.endsWith("/rendertype_text.glsl");
                    boolean isTextJson = name.endsWith("/rendertype_text.json") && !name.contains("background")
                            && !name.contains("see_through");

                    if (!entry.isDirectory() && (isExactTextShader || isTextJson)) {
                        logger.info("[SynoLix] Found exact text shader in " + mcVersion + " jar: " + name);
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        int len;
                        while ((len = zis.read(buffer)) > 0) {
                            out.write(buffer, 0, len);
                        }
                        String content = out.toString("UTF-8");
                        foundCount++;

                        // Key files by extension and version, so each version keeps its own sources
                        if (name.endsWith(".vsh")) {
                            shaders.put("vsh_" + mcVersion, content);
                        }
                        if (name.endsWith(".fsh")) {
                            shaders.put("fsh_" + mcVersion, content);
                        }
                        if (name.endsWith(".json")) {
                            shaders.put("json_" + mcVersion, content);
                        }
                        if (name.endsWith(".glsl")) {
                            shaders.put("glsl_" + mcVersion, content);
                        }
                    }
                }
            } catch (IOException e) {
                // A read error ends this version's scan, but entries already stored for it stay in
                // the map.
                logger.severe("[SynoLix] Failed to read client jar for " + mcVersion + ": " + e.getMessage());
            }

            // foundCount also counts files that were overwritten under the same key, so it can
            // exceed the number of keys stored for this version.
            if (foundCount == 0) {
                logger.warning("[SynoLix] WARNING: No rendertype_text shader files found in " + mcVersion
                        + " jar! The overlay for this version will be skipped.");
            } else {
                logger.info("[SynoLix] Extracted " + foundCount + " shader file(s) from " + mcVersion + ".");
            }
        }

        logger.info("[SynoLix] Shader map keys collected: " + shaders.keySet());
        // The map is empty when every version failed or no jar held a matching file.
        return shaders;
    }

    /**
     * Downloads client jar for a target version using Mojang piston meta API.
     */
    private boolean downloadClientJar(String mcVersion, File target) {
        try {
            // Fetch version manifest
            HttpURLConnection conn = (HttpURLConnection) URI.create(MANIFEST_URL).toURL()
                    .openConnection();
            conn.setRequestMethod("GET");
            // Only the manifest request checks for status 200. The later requests rely on
            // getInputStream throwing for error responses.
            if (conn.getResponseCode() != 200)
                return false;

            JsonObject manifest;
            try (InputStreamReader reader = new InputStreamReader(conn.getInputStream())) {
                manifest = gson.fromJson(reader, JsonObject.class);
            }

            JsonArray versions = manifest.getAsJsonArray("versions");
            String versionJsonUrl = null;
            for (JsonElement v : versions) {
                JsonObject versionObj = v.getAsJsonObject();
                // Version ids are compared ignoring case, and the first match wins.
                if (versionObj.get("id").getAsString().equalsIgnoreCase(mcVersion)) {
                    versionJsonUrl = versionObj.get("url").getAsString();
                    break;
                }
            }

            if (versionJsonUrl == null) {
                logger.severe("Could not find Minecraft version " + mcVersion + " in Mojang manifest!");
                return false;
            }

            // Fetch version descriptor to find download url
            conn = (HttpURLConnection) URI.create(versionJsonUrl).toURL().openConnection();
            conn.setRequestMethod("GET");
            JsonObject versionData;
            try (InputStreamReader reader = new InputStreamReader(conn.getInputStream())) {
                versionData = gson.fromJson(reader, JsonObject.class);
            }

            // The client jar's address is read from downloads.client.url. If a field is missing,
            // the resulting exception is caught below and turned into false.
            String clientUrl = versionData.getAsJsonObject("downloads")
                    .getAsJsonObject("client")
                    .get("url").getAsString();

            // Download client jar beside the cache file and move it in only once complete, since
            // a jar at the cache path is reused without checking it.
            conn = (HttpURLConnection) URI.create(clientUrl).toURL().openConnection();
            conn.setRequestMethod("GET");

            File part = new File(target.getPath() + ".part");
            try (InputStream in = conn.getInputStream()) {
                // REPLACE_EXISTING overwrites a part file left by an earlier dropped download.
                Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            // REPLACE_EXISTING on the move lets a finished download replace a file already at the
            // target path.
            Files.move(part.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);

            return true;
        } catch (Exception e) {
            // Any failure is logged and reported as false, whether it is a network error, an HTTP
            // error or JSON in an unexpected shape. The caller then skips that version.
            logger.severe("Failed to download client jar: " + e.getMessage());
            return false;
        }
    }
}
