/*
 * Builds the emoji resource pack zip from the registry's emojis, and can also build a Bedrock
 * .mcpack. generate reads each emoji's image, turns it into a texture file and a bitmap font
 * provider, and collects everything as path-to-bytes entries before anything is written. Animated
 * emojis become spritesheets that buildSpritesheet marks with pixel values, and addShaderOverlays
 * adds patched text shaders that read them. The two setters must be called before generate, which
 * reads the flags on each call. generate also writes each emoji's width, height and grid size back
 * onto the emoji.
 */
package org.synolix.gemojis.core.pack;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.synolix.gemojis.core.config.ConfigManager;
import org.synolix.gemojis.core.model.Emoji;
import org.synolix.gemojis.core.registry.EmojiRegistry;

/**
 * Builds the Java resource pack from the registry: one texture and one bitmap font provider per
 * emoji, mapping its private-use character, plus pack.mcmeta and pack.png. Optionally it adds
 * spritesheets and patched text shaders for animated emojis, and writes a Bedrock pack with the
 * same characters.
 */
public class ResourcePackGenerator {

    /**
     * Receives the build's progress: step current of total, with a message to show.
     */
    @FunctionalInterface
    public interface ProgressCallback {
        /**
         * current starts at 1 and reaches total on the zipping step when nothing throws first.
         */
        void onProgress(int current, int total, String message);
    }

    // Java versions whose text shader is patched, each with the pack formats its overlay covers.
    private static final String[] SHADER_VERSIONS = {"1.21.1", "1.21.4", "1.21.8"};
    /**
     * Indexed in step with SHADER_VERSIONS; each pair is written as the inclusive formats range of
     * that version's overlay, and together they run without gaps from MIN_PACK_FORMAT to
     * PACK_FORMAT.
     */
    private static final int[][] OVERLAY_FORMATS = {{34, 41}, {42, 54}, {55, 64}};
    /**
     * Written as pack_format and as the top of supported_formats, with MIN_PACK_FORMAT as the
     * bottom.
     */
    private static final int PACK_FORMAT = 64;
    private static final int MIN_PACK_FORMAT = 34;
    // Pixel size of one glyph cell in the Bedrock glyph sheets, which hold 16 x 16 cells.
    private static final int BEDROCK_CELL = 32;

    private final EmojiRegistry registry;
    private final File dataFolder;
    private final Logger logger;
    private final ConfigManager config;
    /**
     * HTML escaping is off, so characters such as < > & = stay literal in the written JSON.
     */
    private final Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private boolean generateBedrock = false;
    private boolean generateAnimatedShaders = false;

    public ResourcePackGenerator(EmojiRegistry registry, File dataFolder, Logger logger, ConfigManager config) {
        this.registry = registry;
        this.dataFolder = dataFolder;
        this.logger = logger;
        this.config = config;
    }

    /**
     * Takes effect on the next call to generate.
     */
    public void setGenerateBedrock(boolean generateBedrock) {
        this.generateBedrock = generateBedrock;
    }

    public void setGenerateAnimatedShaders(boolean generateAnimatedShaders) {
        this.generateAnimatedShaders = generateAnimatedShaders;
    }

    /**
     * Builds the pack and sets each emoji's width and height from its image.
     *
     * @param progress Told of each step, or null
     * @return output/&lt;file-name&gt;.zip, or null when it could not be written
     */
    public File generate(ProgressCallback progress) {
        // Sorting by id makes provider order and zip entry order follow the ids, not registration
        // order.
        List<Emoji> emojis = registry.getSortedEmojis();
        // Spritesheets and the shader step happen only when the flag is on and at least one emoji
        // is animated.
        boolean shaders = generateAnimatedShaders && emojis.stream().anyMatch(Emoji::isAnimated);
        // One step per emoji, plus pack.mcmeta and zipping, plus the optional steps; 10 emojis
        // with both options give 14.
        int total = emojis.size() + 2 + (shaders ? 1 : 0) + (generateBedrock ? 1 : 0);
        int step = 0;

        // Each protection level adds one measure that Minecraft still loads.
        int level = config.isResourcePackProtectionEnabled() ? config.getResourcePackProtectionLevel() : 0;
        // Only textures move to the random namespace; the font file is always written under
        // minecraft.
        String namespace = level >= 2 ? randomName() : "minecraft";

        // Insertion order is the order of the zip entries; a later put to the same path replaces
        // the earlier bytes.
        Map<String, byte[]> files = new LinkedHashMap<>();
        // Keyed by code point so the Bedrock sheets are drawn in character order.
        Map<Character, BufferedImage> glyphs = new TreeMap<>();
        JsonArray providers = new JsonArray();
        for (Emoji emoji : emojis) {
            report(progress, ++step, total, "Adding emoji " + emoji.getId());
            try {
                // An animated emoji's first frame gives its size and its Bedrock glyph; one with
                // no frames is read from its fileName.
                BufferedImage image = readImage(emoji.isAnimated() && !emoji.getFrames().isEmpty()
                        ? "animated/" + emoji.getFrames().get(0) : emoji.getFileName());
                // Set from the still image even when the texture becomes a spritesheet; an emoji
                // whose image fails keeps its previous size.
                emoji.setWidth(image.getWidth());
                emoji.setHeight(image.getHeight());
                glyphs.put(emoji.getCharacter().charAt(0), image);
                // With shaders off, an animated emoji shows only its first frame.
                BufferedImage texture = shaders && emoji.isAnimated() ? buildSpritesheet(emoji) : image;
                // Resource names must be lower case.
                String name = level >= 1 ? randomName() : emoji.getId().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_.-]", "_");
                files.put("assets/" + namespace + "/textures/emojis/" + name + ".png", png(texture));
                JsonObject provider = new JsonObject();
                provider.addProperty("type", "bitmap");
                provider.addProperty("file", namespace + ":emojis/" + name + ".png");
                // Every emoji gets the same ascent and height, whatever its image size.
                provider.addProperty("ascent", 7);
                provider.addProperty("height", 8);
                JsonArray chars = new JsonArray();
                chars.add(emoji.getCharacter());
                provider.add("chars", chars);
                providers.add(provider);
            } catch (IOException e) {
                logger.warning("[SynoLix] Skipping emoji " + emoji.getId() + ": " + e.getMessage());
            }
        }
        JsonObject font = new JsonObject();
        font.add("providers", providers);
        // Written as the minecraft default font, so the emoji characters render in normal chat
        // text.
        files.put("assets/minecraft/font/default.json", json(font));

        JsonArray overlays = new JsonArray();
        if (shaders) {
            report(progress, ++step, total, "Patching text shaders");
            addShaderOverlays(files, overlays);
        }

        report(progress, ++step, total, "Writing pack.mcmeta");
        JsonObject pack = new JsonObject();
        pack.addProperty("pack_format", PACK_FORMAT);
        pack.add("supported_formats", range(MIN_PACK_FORMAT, PACK_FORMAT));
        // The configured lines may use & and &#RRGGBB colours, as messages do.
        Component description = LegacyComponentSerializer.builder().character('&').hexColors().build()
                .deserialize(String.join("\n", config.getResourcePackDescription()));
        pack.add("description", GsonComponentSerializer.gson().serializeToTree(description));
        JsonObject mcmeta = new JsonObject();
        mcmeta.add("pack", pack);
        // The overlays key is left out when no shader version was added, for example when none
        // could be downloaded.
        if (!overlays.isEmpty()) {
            JsonObject entries = new JsonObject();
            entries.add("entries", overlays);
            mcmeta.add("overlays", entries);
        }
        files.put("pack.mcmeta", json(mcmeta));
        // Resolved against the data folder; a missing logo just leaves out pack.png and
        // pack_icon.png.
        File logo = new File(dataFolder, config.getResourcePackLogo());
        try {
            // A read failure here, or any write failure below, ends the build with null.
            if (logo.isFile()) files.put("pack.png", Files.readAllBytes(logo.toPath()));

            String name = config.getResourcePackFileName();
            // The check is case-sensitive: "emojis" becomes "emojis.zip" but "pack.ZIP" becomes
            // "pack.ZIP.zip".
            if (!name.endsWith(".zip")) name += ".zip";
            File zipFile = new File(dataFolder, "output/" + name);
            if (generateBedrock) {
                report(progress, ++step, total, "Building the Bedrock pack");
                // Dropping ".zip" gives the .mcpack name, so emojis.zip goes with emojis.mcpack;
                // it is written first, so a Bedrock failure means the Java zip is not written.
                writeZip(new File(zipFile.getParentFile(), name.substring(0, name.length() - 4) + ".mcpack"),
                        bedrockPack(name, PlainTextComponentSerializer.plainText().serialize(description), glyphs, logo));
            }
            report(progress, ++step, total, "Zipping the resource pack");
            writeZip(zipFile, files);
            // Counts only the emojis whose files were added.
            logger.info("[SynoLix] Resource pack generated with " + providers.size() + " emoji(s).");
            return zipFile;
        } catch (IOException e) {
            logger.severe("[SynoLix] Could not write the resource pack: " + e.getMessage());
            return null;
        }
    }

    /**
     * Lays the frames out row-major in a square sheet of finalDim pixels, gridSize frames a side,
     * and writes the marker pixels that ShaderPatcher's GLSL decodes: the four corners (blue 75 to
     * 78) hold finalDim, pixel (1,0) the frame count (blue 79), pixel (2,0) the frametime (blue 80).
     * Each value is R + G*256, with alpha 1 so the markers stay invisible.
     */
    private BufferedImage buildSpritesheet(Emoji emoji) throws IOException {
        List<String> frames = emoji.getFrames();
        // The smallest square that holds all frames, rounded up to a power of two: 5 or 10 frames
        // give side 4, so gridSize 4.
        int side = (int) Math.ceil(Math.sqrt(frames.size()));
        int gridSize = 1;
        while (gridSize < side) gridSize <<= 1;
        int finalDim = emoji.getFinalDim();
        // Integer division; with 128 and a grid of 4 each cell is 32, and any remainder leaves
        // transparent pixels at the right and bottom.
        int cell = finalDim / gridSize;

        BufferedImage sheet = new BufferedImage(finalDim, finalDim, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = sheet.createGraphics();
        for (int i = 0; i < frames.size(); i++) {
            // Frame i goes to column i % gridSize and row i / gridSize; frame 5 of a 4-grid lands
            // at (32,32) with 32-pixel cells.
            g.drawImage(readImage("animated/" + frames.get(i)), i % gridSize * cell, i / gridSize * cell, cell, cell, null);
        }
        g.dispose();
        // Markers are written after drawing, so they replace the frame pixels at those spots.
        int last = finalDim - 1;
        marker(sheet, 0, 0, 75, finalDim);
        marker(sheet, last, 0, 76, finalDim);
        marker(sheet, 0, last, 77, finalDim);
        marker(sheet, last, last, 78, finalDim);
        marker(sheet, 1, 0, 79, frames.size());
        marker(sheet, 2, 0, 80, emoji.getFrametime());
        emoji.setGridSize(gridSize);
        return sheet;
    }

    private static void marker(BufferedImage image, int x, int y, int blue, int value) {
        // Packs ARGB with alpha 1, red as the low byte, green as the high byte and blue as the
        // tag: 128 with tag 75 gives red 128, green 0. Bits above 16 are lost.
        image.setRGB(x, y, 1 << 24 | (value & 0xFF) << 16 | (value >> 8 & 0xFF) << 8 | blue);
    }

    /**
     * Adds one overlay per supported version with its vanilla text shader patched for animation.
     * A version whose files can't be had is skipped.
     */
    private void addShaderOverlays(Map<String, byte[]> files, JsonArray overlays) {
        // Results are keyed by kind and version, such as "glsl_1.21.4", for the four kinds read
        // below.
        Map<String, String> shaders = new VanillaAssetDownloader(dataFolder, logger).getVanillaShaders(SHADER_VERSIONS);
        for (int i = 0; i < SHADER_VERSIONS.length; i++) {
            String version = SHADER_VERSIONS[i];
            // The overlay folder name, such as gemojis_1_21_4.
            String directory = "gemojis_" + version.replace('.', '_');
            String base = directory + "/assets/minecraft/shaders/core/rendertype_text";
            String json = shaders.get("json_" + version);
            String glsl = shaders.get("glsl_" + version);
            String vsh = shaders.get("vsh_" + version);
            String fsh = shaders.get("fsh_" + version);
            // A unified .glsl shader is used before separate vertex and fragment files.
            if (glsl != null) {
                files.put(base + ".glsl", ShaderPatcher.patchUnifiedShader(glsl).getBytes(StandardCharsets.UTF_8));
            } else if (vsh != null) {
                // A shader that still has its JSON definition declares its own uniforms.
                files.put(base + ".vsh", ShaderPatcher.patchVertexShader(vsh, json != null).getBytes(StandardCharsets.UTF_8));
                if (fsh != null) {
                    files.put(base + ".fsh", ShaderPatcher.patchFragmentShader(fsh).getBytes(StandardCharsets.UTF_8));
                }
                if (json != null) {
                    files.put(base + ".json", withGameTime(json));
                }
            } else {
                // With no shader source there are no files and no overlay entry, so that version's
                // formats get no patch.
                continue;
            }
            JsonObject overlay = new JsonObject();
            // The same index i ties the version to its formats range.
            overlay.add("formats", range(OVERLAY_FORMATS[i][0], OVERLAY_FORMATS[i][1]));
            overlay.addProperty("directory", directory);
            overlays.add(overlay);
        }
    }

    /**
     * Lists the GameTime uniform in a legacy shader definition, which the patched shader reads.
     */
    private byte[] withGameTime(String json) {
        JsonObject definition = JsonParser.parseString(json).getAsJsonObject();
        // A definition without uniforms gets a new array, attached below.
        JsonArray uniforms = definition.has("uniforms") ? definition.getAsJsonArray("uniforms") : new JsonArray();
        for (JsonElement uniform : uniforms) {
            // Already listed: the definition is only re-serialized, pretty-printed.
            if (uniform.getAsJsonObject().get("name").getAsString().equals("GameTime")) return json(definition);
        }
        JsonObject gameTime = new JsonObject();
        gameTime.addProperty("name", "GameTime");
        gameTime.addProperty("type", "float");
        gameTime.addProperty("count", 1);
        JsonArray values = new JsonArray();
        values.add(0.0);
        gameTime.add("values", values);
        uniforms.add(gameTime);
        definition.add("uniforms", uniforms);
        return json(definition);
    }

    /**
     * The Bedrock pack: a manifest with UUIDs derived from the pack's file name, so they stay the
     * same across builds, the logo as icon, and glyph_XX.png sheets where XX is the character's
     * high byte and the low byte picks the cell, row by row.
     */
    private Map<String, byte[]> bedrockPack(String name, String description, Map<Character, BufferedImage> glyphs, File logo) throws IOException {
        Map<String, byte[]> files = new LinkedHashMap<>();
        JsonObject header = new JsonObject();
        header.addProperty("name", "GEmojis");
        header.addProperty("description", description);
        // nameUUIDFromBytes gives the same UUID for the same bytes, so a rebuild keeps the UUIDs,
        // renaming the file changes them, and the two suffixes keep the header and module UUIDs
        // different.
        header.addProperty("uuid", UUID.nameUUIDFromBytes((name + ":header").getBytes(StandardCharsets.UTF_8)).toString());
        header.add("version", version(1, 0, 0));
        header.add("min_engine_version", version(1, 16, 0));
        JsonObject module = new JsonObject();
        module.addProperty("type", "resources");
        module.addProperty("uuid", UUID.nameUUIDFromBytes((name + ":resources").getBytes(StandardCharsets.UTF_8)).toString());
        module.add("version", version(1, 0, 0));
        JsonArray modules = new JsonArray();
        modules.add(module);
        JsonObject manifest = new JsonObject();
        manifest.addProperty("format_version", 2);
        manifest.add("header", header);
        manifest.add("modules", modules);
        files.put("manifest.json", json(manifest));
        if (logo.isFile()) files.put("pack_icon.png", Files.readAllBytes(logo.toPath()));

        Map<Integer, BufferedImage> sheets = new TreeMap<>();
        for (Map.Entry<Character, BufferedImage> glyph : glyphs.entrySet()) {
            int code = glyph.getKey();
            // One 512-pixel sheet per high byte: U+E005 goes on glyph_E0.png.
            BufferedImage sheet = sheets.computeIfAbsent(code >> 8,
                    high -> new BufferedImage(16 * BEDROCK_CELL, 16 * BEDROCK_CELL, BufferedImage.TYPE_INT_ARGB));
            Graphics2D g = sheet.createGraphics();
            // The low nibble picks the column, the next nibble the row, each glyph scaled to 32
            // pixels: U+E015 is drawn at x 160, y 32.
            g.drawImage(glyph.getValue(), (code & 0xF) * BEDROCK_CELL, (code >> 4 & 0xF) * BEDROCK_CELL, BEDROCK_CELL, BEDROCK_CELL, null);
            g.dispose();
        }
        for (Map.Entry<Integer, BufferedImage> sheet : sheets.entrySet()) {
            // %02X writes the high byte as two upper-case hex digits.
            files.put(String.format("font/glyph_%02X.png", sheet.getKey()), png(sheet.getValue()));
        }
        return files;
    }

    private BufferedImage readImage(String path) throws IOException {
        File file = new File(dataFolder, "emojis/" + path);
        // ImageIO.read gives null for a format it can't decode; the exception that follows makes
        // the caller skip the emoji.
        BufferedImage image = file.isFile() ? ImageIO.read(file) : null;
        if (image == null) throw new IOException("no readable image at " + file.getPath());
        return image;
    }

    private static void report(ProgressCallback progress, int current, int total, String message) {
        if (progress != null) progress.onProgress(current, total, message);
    }

    private static String randomName() {
        // 32 hex characters, new on every call.
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static JsonArray range(int min, int max) {
        JsonArray range = new JsonArray();
        range.add(min);
        range.add(max);
        return range;
    }

    private static JsonArray version(int major, int minor, int patch) {
        JsonArray version = new JsonArray();
        version.add(major);
        version.add(minor);
        version.add(patch);
        return version;
    }

    private byte[] json(JsonElement element) {
        return gson.toJson(element).getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void writeZip(File file, Map<String, byte[]> files) throws IOException {
        // The result of mkdirs is not checked; a folder that can't be made shows up as the
        // FileOutputStream failing.
        file.getParentFile().mkdirs();
        // An existing file is overwritten; if a write fails, the stream is still closed and a
        // partial zip may be left behind.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (Map.Entry<String, byte[]> entry : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(entry.getKey()));
                zip.write(entry.getValue());
                zip.closeEntry();
            }
        }
    }
}
