package org.synolix.gemojis;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** The maker's site through its stand-in: default assets, update check and download. */
class WebIT {

    @Test
    void firstStartFetchesDefaultAssetsOnlyOnce() throws Exception {
        StandIn server = new StandIn("first-start");
        server.run();
        assertTrue(Files.isRegularFile(server.data.resolve("emojis/smile.png")) && Files.isRegularFile(server.data.resolve("logo.png")));
        assertTrue(PackIT.entry(server.data.resolve("output/GEmojis.zip"), "assets/minecraft/textures/emojis/heart.png") != null);

        // The second run uses the same folder, so a missing smile.png and no download message show
        // the defaults are fetched only on the very first start.
        Files.delete(server.data.resolve("emojis/smile.png"));
        String out = server.run();
        assertFalse(out.contains("downloading the default emojis") || Files.exists(server.data.resolve("emojis/smile.png")));

        // With the site unreachable, startup must log both failures and still finish with zero
        // emojis.
        out = new StandIn("web-down").env("WEB", "off").run("gemojis update");
        assertTrue(out.contains("Could not download the default assets") && out.contains("Emojis:  0"), "start goes on");
        assertTrue(out.contains("Could not check for updates"));
        assertTrue(StandIn.reply(out, "gemojis update").contains("No update is currently available!"));
    }

    private static String check(String latest) throws Exception {
        // The folder holds only version.txt, so the site offers this version while any jar
        // download from it finds nothing.
        Path web = Files.createDirectories(StandIn.REPO.resolve("plugin/target/it/web-" + latest));
        Files.writeString(web.resolve("version.txt"), latest + "\n");
        return new StandIn("version-" + latest).emojis("smile").env("WEB_ROOT", web.toString()).run("join Steve op", "gemojis update");
    }

    @Test
    void newerVersionsAreFoundNumberByNumber() throws Exception {
        String newer = check("1.0.10");
        assertTrue(newer.contains("A new version is available: 1.0.10 (running 1.0.0)"));
        assertTrue(StandIn.reply(newer, "join Steve op").contains("[to Steve] [GEmojis] A new version is available: 1.0.10"));
        // "1.0.10" must count as newer than 1.0.0 and "0.10.0" as older, comparing each
        // dot-separated number rather than the text.
        for (String notNewer : new String[]{"1.0.0", "0.10.0"}) {
            String out = check(notNewer);
            assertTrue(out.contains("You are running the latest version (1.0.0)"), notNewer);
            assertFalse(StandIn.reply(out, "join Steve op").contains("new version"));
            assertTrue(StandIn.reply(out, "gemojis update").contains("No update is currently available!"));
        }
    }

    @Test
    void updateDownloadsTheJarIntoTheUpdateFolder() throws Exception {
        StandIn server = new StandIn("update").emojis("smile");
        String out = server.run("gemojis update");
        assertTrue(StandIn.reply(out, "gemojis update").contains("Version 1.1.0 downloaded. Restart the server to apply it."));
        // The jar must match the site's 1.1.0 jar byte for byte, yet be saved under the running
        // version's name in plugins/update.
        assertArrayEquals(Files.readAllBytes(StandIn.REPO.resolve("stubs/web/GEmojisPro-1.1.0.jar")),
                Files.readAllBytes(server.dir.resolve("plugins/update/GEmojisPro-1.0.0.jar")));

        // Version 1.2.0 is announced through version.txt alone, so its download fails.
        String failed = check("1.2.0");
        assertTrue(StandIn.reply(failed, "gemojis update").contains("The update download failed"), failed);

        // Only the enabled flag directly above version-url changes; config fails the test if that
        // text is missing.
        out = new StandIn("update-off").emojis("smile").config("  enabled: true\n  version-url", "  enabled: false\n  version-url")
                .run("gemojis update");
        assertTrue(StandIn.reply(out, "gemojis update").contains("The update checker is currently disabled"));
    }
}
