/*
 * Checks the Java resource pack and its delivery. The tests cover the pack's font, textures,
 * mcmeta and logo, texture renaming under protection, /gemojis zip with its permission check and
 * boss-bar progress, and the pack offer on join with kicks when the pack is required. They also
 * test the built-in HTTP server, including when its port is already taken. entry reads one archive
 * entry as text and is shared with AnimatedIT.
 */
package org.synolix.gemojis;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.net.URI;
import java.awt.Color;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;

/** The Java pack's content, /gemojis zip, pack offers and kicks, the pack server. */
class PackIT {

    static String entry(Path zip, String name) throws Exception {
        try (ZipFile file = new ZipFile(zip.toFile())) {
            // Returns null for a missing entry so callers can assert on presence. The bytes are
            // decoded with the platform's default charset.
            return file.getEntry(name) == null ? null : new String(file.getInputStream(file.getEntry(name)).readAllBytes());
        }
    }

    @Test
    void packHoldsFontTexturesMcmetaAndLogo() throws Exception {
        StandIn server = new StandIn("pack").emojis("smile", "heart");
        server.png("logo", 8, Color.BLUE);
        // The logo is moved into the data folder root, where the default resource-pack.logo name
        // of logo.png points.
        Files.move(server.data.resolve("emojis/logo.png"), server.data.resolve("logo.png"));
        server.run();
        Path zip = server.data.resolve("output/GEmojis.zip");

        String font = entry(zip, "assets/minecraft/font/default.json");
        assertTrue(font.contains("\"minecraft:emojis/smile.png\"") && font.contains("\"\uE000\""), font);
        assertNotNull(entry(zip, "assets/minecraft/textures/emojis/heart.png"));
        String mcmeta = entry(zip, "pack.mcmeta");
        // The description, its colour and the supported_formats key must all appear in
        // pack.mcmeta.
        assertTrue(mcmeta.contains("\"supported_formats\"") && mcmeta.contains("GEmojis PRO") && mcmeta.contains("#0099FF"), mcmeta);
        assertNotNull(entry(zip, "pack.png"));
    }

    @Test
    void protectionRenamesTexturesAndTheirNamespace() throws Exception {
        // Turns protection on and raises its level from 1 to 2 by replacing text in config.yml.
        StandIn server = new StandIn("protect").emojis("smile")
                .config("    enabled: false\n", "    enabled: true\n", "    level: 1", "    level: 2");
        server.run();
        Path zip = server.data.resolve("output/GEmojis.zip");
        String font = entry(zip, "assets/minecraft/font/default.json");
        // The greedy (?s) pattern keeps the last "file" value. With only smile loaded there is
        // exactly one.
        String file = font.replaceAll("(?s).*\"file\": \"([^\"]+)\".*", "$1");
        // The renamed texture must leave both the minecraft namespace and the emoji's name.
        assertFalse(file.startsWith("minecraft:") || file.contains("smile"), file);
        String[] parts = file.split(":");
        // A font reference "ns:path" resolves to assets/ns/textures/path, so the renamed file must
        // exist there.
        assertNotNull(entry(zip, "assets/" + parts[0] + "/textures/" + parts[1]), "the font points at the texture");
    }

    @Test
    void zipRebuildsAndSendsWithProgress() throws Exception {
        String out = new StandIn("zip").emojis("smile").run("join Steve op", "join Alex", "cmd Alex /gemojis zip", "cmd Steve /gemojis zip");
        assertTrue(StandIn.reply(out, "cmd Alex /gemojis zip").contains("You don't have permission"));
        String zip = StandIn.reply(out, "cmd Steve /gemojis zip");
        assertTrue(zip.contains("[to Steve] [boss bar] Zipping the resource pack 100%"), zip);
        // Alex cannot run zip, but as an online player he still receives the rebuilt pack.
        assertTrue(zip.contains("[to Alex] [resource pack] http://127.0.0.1:8163/GEmojis.zip"));
        assertTrue(zip.contains("[to Steve] [boss bar hidden]"));
        assertTrue(zip.contains("[to Steve] [GEmojis] Resource pack generated and sent successfully!"));
    }

    @Test
    void withoutSelfHostingZipAsksForUpload() throws Exception {
        String out = new StandIn("zip-external").emojis("smile").config("self-host: true", "self-host: false")
                .run("join Steve op", "gemojis zip");
        assertFalse(out.contains("Starting selfhost server") || out.contains("[resource pack"));
        assertTrue(StandIn.reply(out, "gemojis zip").contains("Please upload it manually since self-hosting is disabled."));
    }

    @Test
    void joinOffersThePackAndRequiredKicksOnDecline() throws Exception {
        // With no config change, a declined pack and a failed download both kick, while a loaded
        // pack does not.
        String out = new StandIn("required").emojis("smile").run("join Steve", "join Alex", "join Bob",
                "pack Steve DECLINED", "pack Alex FAILED_DOWNLOAD", "pack Bob SUCCESSFULLY_LOADED");
        assertTrue(StandIn.reply(out, "join Steve").contains("[to Steve] [resource pack] http://127.0.0.1:8163/GEmojis.zip"));
        assertTrue(StandIn.reply(out, "pack Steve DECLINED").contains("[to Steve] [kicked] You must accept the resource pack"));
        assertTrue(StandIn.reply(out, "pack Alex FAILED_DOWNLOAD").contains("[to Alex] [kicked]"));
        assertFalse(StandIn.reply(out, "pack Bob SUCCESSFULLY_LOADED").contains("[kicked]"));

        // Replacing "REQUIRED" with "OPTIONAL" means the bundled config.yml starts out with
        // "REQUIRED".
        out = new StandIn("optional").emojis("smile").config("\"REQUIRED\"", "\"OPTIONAL\"").run("join Steve", "pack Steve DECLINED");
        assertFalse(out.contains("[kicked]"));
    }

    @Test
    void servesTheZipAndSurvivesATakenPort() throws Exception {
        StandIn server = new StandIn("http").emojis("smile").start();
        // Fetched over HTTP while the server runs, then compared byte for byte with the file on
        // disk after stop.
        byte[] served = URI.create("http://127.0.0.1:8163/GEmojis.zip").toURL().openStream().readAllBytes();
        server.stop();
        assertArrayEquals(Files.readAllBytes(server.data.resolve("output/GEmojis.zip")), served);

        // Holding port 8163 open makes the pack server fail to start. Then no URL is logged, no
        // pack is offered, and zip can only remove packs.
        try (ServerSocket taken = new ServerSocket(8163)) {
            String out = new StandIn("port-taken").emojis("smile").run("join Steve", "gemojis zip");
            assertTrue(out.contains("Selfhost server failed to start!"));
            assertFalse(out.contains("URL:  ") || out.contains("[resource pack] "));
            assertTrue(StandIn.reply(out, "gemojis zip").contains("[to Steve] [resource packs removed]"), "no server to send from");
        }
    }
}
