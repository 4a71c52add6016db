package org.synolix.gemojis;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** Start and stop through the stand-in server, with bStats set up on the way. */
class StartStopIT {

    @Test
    void startsWithEverythingAndStopsThePackServer() throws Exception {
        StandIn server = new StandIn("start-stop");
        // No emojis are written here, so the count of two comes from the default assets fetched on
        // a first start.
        String out = server.start().stop("gemojis help");

        assertTrue(Files.isRegularFile(server.data.resolve("config.yml")), "config saved on a first start");
        assertTrue(out.contains("Edition: PRO") && out.contains("Enabled Successfully"), "logo");
        assertTrue(out.contains("Emojis:  2"), "the two default emojis loaded");
        assertTrue(out.contains("Resource Pack Generated") && out.contains("URL:  http://127.0.0.1:8163/GEmojis.zip"), "pack summary");
        assertTrue(out.contains("Starting selfhost server on port : 8163"));
        assertTrue(out.contains("PlaceholderAPI integration enabled!"));
        assertTrue(out.contains("A new version is available: 1.1.0"), "update check");
        assertTrue(Files.readString(server.dir.resolve("plugins/bStats/config.yml")).contains("serverUuid"), "bStats started");
        assertTrue(StandIn.reply(out, "gemojis help").contains("/gemojis zip"), "help from the messages");
        // Cutting from the stop echo keeps these shutdown lines from matching anything printed
        // earlier.
        String stop = StandIn.after(out, "stop");
        assertTrue(stop.contains("Stopping selfhost server on port : 8163") && stop.contains("Disabled Successfully"));
    }
}
