/*
 * Integration tests that drop a five-frame GIF beside a static emoji, run the plugin, and then
 * inspect what it wrote. They check the extracted frame files, the animated flag in emojis.yml,
 * the /gemojis info reply, and the Java pack's spritesheet with its encoded marker pixels. They
 * also check the shader overlays for each version and the Bedrock .mcpack's manifest and glyph
 * sheet. withGif builds each scenario, and image and PackIT.entry read entries straight out of the
 * generated archives.
 */
package org.synolix.gemojis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.zip.ZipFile;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.junit.jupiter.api.Test;

/** A dropped GIF becomes an animated emoji with a marked spritesheet and patched shaders; the Bedrock pack. */
class AnimatedIT {

    /** A dropped 5-frame GIF next to the static smile (U+E000, from emojis.yml); the wave gets U+E001. */
    private static StandIn withGif(String name) throws Exception {
        StandIn server = new StandIn(name).emojis("smile");
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        // The GIF is written into the data folder's emojis directory before the server runs, so it
        // is picked up on the first load.
        try (ImageOutputStream out = ImageIO.createImageOutputStream(server.data.resolve("emojis/wave.gif").toFile())) {
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            for (int i = 0; i < 5; i++) {
                BufferedImage frame = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
                // A white top-left pixel in every frame. The Bedrock test expects it at the wave's
                // first glyph cell, while in the Java spritesheet pixel (0,0) holds a marker
                // instead.
                frame.setRGB(0, 0, Color.WHITE.getRGB());
                // Row 8 of frame i is a line whose red channel is 40 * i, so the frames read 0,
                // 40, 80, 120 and 160 and each one can be told apart after packing.
                for (int x = 0; x < 16; x++) frame.setRGB(x, 8, new Color(40 * i, 255, 0).getRGB());
                writer.writeToSequence(new IIOImage(frame, null,
                        writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(frame), null)), null);
            }
            writer.endWriteSequence();
        }
        return server;
    }

    private static BufferedImage image(Path zip, String name) throws Exception {
        try (ZipFile file = new ZipFile(zip.toFile())) {
            assertNotNull(file.getEntry(name), name);
            return ImageIO.read(new ByteArrayInputStream(file.getInputStream(file.getEntry(name)).readAllBytes()));
        }
    }

    @Test
    void gifBecomesFramesAndAMarkedSpritesheet() throws Exception {
        StandIn server = withGif("gif");
        String out = server.run("gemojis info wave");
        assertTrue(Files.isRegularFile(server.data.resolve("emojis/animated/wave/frame_4.png")));
        // A plain text check that loading the GIF wrote the animated flag back into emojis.yml.
        assertTrue(Files.readString(server.data.resolve("emojis.yml")).contains("animated: true"));
        String info = StandIn.reply(out, "gemojis info wave");
        assertTrue(info.contains("Animated: Yes") && info.contains("Frames: 5"), info);

        BufferedImage sheet = image(server.data.resolve("output/GEmojis.zip"), "assets/minecraft/textures/emojis/wave.png");
        // Five frames in a 4 x 4 grid of 64-pixel cells gives 4 * 64 = 256.
        assertEquals(256, sheet.getWidth());
        // ARGB: alpha 1, then R + G*256 holds the value, and blue names the marker.
        assertEquals(0x01000100 | 75, sheet.getRGB(0, 0));
        assertEquals(0x01000100 | 76, sheet.getRGB(255, 0));
        assertEquals(0x01000100 | 77, sheet.getRGB(0, 255));
        assertEquals(0x01000100 | 78, sheet.getRGB(255, 255));
        // Red 5 and green 0 give the value 5, under marker 79.
        assertEquals(0x01050000 | 79, sheet.getRGB(1, 0));
        // Red 2 gives the value 2, under marker 80.
        assertEquals(0x01020000 | 80, sheet.getRGB(2, 0));
        // 5 frames need a 4 x 4 grid of 64-pixel cells; frame 4 starts the second row.
        assertEquals(new Color(160, 255, 0).getRGB(), sheet.getRGB(10, 64 + 32));
        // Frames are scaled from 16 to 64 pixels, four times larger, so a frame's row 8 lands on
        // row 32 of its cell. Cell (1,0) holds frame 1, whose red is 40.
        assertEquals(new Color(40, 255, 0).getRGB(), sheet.getRGB(64 + 10, 32));
        // Cell (1,1) would be a sixth frame, so cells past the last frame must stay fully
        // transparent (0).
        assertEquals(0, sheet.getRGB(64 + 10, 64 + 32), "no sixth frame");
    }

    @Test
    void eachVersionGetsAPatchedShaderOverlay() throws Exception {
        StandIn server = withGif("overlays");
        // No commands are given, so the run only loads the emojis and builds the packs.
        server.run();
        Path zip = server.data.resolve("output/GEmojis.zip");
        String mcmeta = PackIT.entry(zip, "pack.mcmeta");
        // Each of the three overlay directories must be listed in pack.mcmeta and must carry the
        // patched vertex shader.
        for (String version : new String[]{"1_21_1", "1_21_4", "1_21_8"}) {
            assertTrue(mcmeta.contains("\"directory\": \"gemojis_" + version + "\""), mcmeta);
            String vsh = PackIT.entry(zip, "gemojis_" + version + "/assets/minecraft/shaders/core/rendertype_text.vsh");
            assertTrue(vsh.contains("GEmojis 16-bit pixel metadata decoding"), version);
        }
        // Only the 1_21_1 overlay is expected to declare a GameTime uniform in both its .vsh and
        // .json, while 1_21_8 imports globals.glsl instead.
        String legacy = "gemojis_1_21_1/assets/minecraft/shaders/core/rendertype_text.";
        assertTrue(PackIT.entry(zip, legacy + "vsh").contains("uniform float GameTime;"));
        assertTrue(PackIT.entry(zip, legacy + "json").contains("\"GameTime\""));
        assertTrue(PackIT.entry(zip, "gemojis_1_21_8/assets/minecraft/shaders/core/rendertype_text.vsh")
                .contains("#moj_import <minecraft:globals.glsl>"));
        // entry returns null for a missing entry, so this only checks that the legacy fragment
        // shader is present.
        assertNotNull(PackIT.entry(zip, legacy + "fsh"));
    }

    @Test
    void bedrockPackHasManifestAndGlyphSheet() throws Exception {
        StandIn server = withGif("bedrock");
        server.run();
        Path mcpack = server.data.resolve("output/GEmojis.mcpack");
        String manifest = PackIT.entry(mcpack, "manifest.json");
        // nameUUIDFromBytes is a name-based UUID and gives the same value on every run, so the
        // expected header UUID can be recomputed here.
        assertTrue(manifest.contains("\"type\": \"resources\"") && manifest.contains("\"uuid\": \"" +
                UUID.nameUUIDFromBytes("GEmojis.zip:header".getBytes()) + "\""), manifest);

        BufferedImage sheet = image(mcpack, "font/glyph_E0.png");
        // 512 pixels wide with 16 cells of 32 pixels per row. U+E001 is cell 1 (x 32 to 63), and
        // U+E010 begins the second row (y 32 to 63), so (16,48) lies inside it.
        assertEquals(512, sheet.getWidth());
        // The expected fill is the name's hashCode with the alpha byte forced to 0xFF, so it is
        // fully opaque.
        int smile = new Color("smile".hashCode() | 0xFF000000, true).getRGB();
        assertEquals(smile, sheet.getRGB(16, 16), "U+E000 in the first cell");
        assertEquals(Color.WHITE.getRGB(), sheet.getRGB(32, 0), "U+E001, the wave's first frame, in the second");
        assertEquals(0, sheet.getRGB(16, 48), "U+E010 is empty");
    }
}
