/*
 * Exercises the /gemojis subcommands from the console and from players by running script lines on
 * a StandIn server, then checking the text each line produced. Covered cases: the help fallback,
 * reload (with its permission check and the on-disk changes it picks up), reloading one emoji, the
 * paged console list, info, and tab completion filtered by permission and prefix.
 */
package org.synolix.gemojis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** The /gemojis subcommands that read the registry and the config: help, reload, list (console), info, tab completion. */
class CommandsIT {

    @Test
    void helpForNoArgumentHelpAndUnknown() throws Exception {
        // No argument, "help" and an unknown subcommand must all print the same help header.
        String out = new StandIn("help").emojis("smile").run("gemojis", "gemojis help", "gemojis bogus");
        for (String line : new String[]{"gemojis", "gemojis help", "gemojis bogus"}) {
            assertTrue(StandIn.reply(out, line).contains("=== GEmojis PRO ==="), line);
        }
    }

    @Test
    void reloadReadsConfigAndEmojisAgainForAdminsOnly() throws Exception {
        StandIn server = new StandIn("reload").emojis("smile", "heart");
        server.start();
        // Steve is op and Alex is not, so Alex's reload is refused and Steve later receives the
        // updated completions.
        server.send("join Steve op", "join Alex", "cmd Alex /gemojis reload");
        // The following files change while the server runs and should only take effect through
        // reload. wave and thumbs.up are added, heart is dropped from emojis.yml and its PNG
        // deleted, and the suggestion format switches to ACTUAL.
        server.png("wave", 16, Color.BLUE).png("thumbs.up", 16, Color.RED);
        Files.writeString(server.data.resolve("emojis.yml"), "emojis:\n  smile:\n    file: smile.png\n");
        Files.delete(server.data.resolve("emojis/heart.png"));
        String config = Files.readString(server.data.resolve("config.yml"));
        Files.writeString(server.data.resolve("config.yml"), config.replace("\"PLACEHOLDER\"", "\"ACTUAL\""));
        String out = server.stop("gemojis reload", "gemojis list");

        assertTrue(StandIn.reply(out, "cmd Alex /gemojis reload").contains("[to Alex] [GEmojis] You don't have permission"));
        String reload = StandIn.reply(out, "gemojis reload");
        assertTrue(reload.contains("Configuration and emojis reloaded."));
        // After the reload, Steve's completions are glyph characters instead of :name:
        // placeholders.
        assertTrue(reload.contains("[to Steve] [completions added] \uE000, \uE001"), "ACTUAL format read again: " + reload);
        String list = StandIn.reply(out, "gemojis list");
        assertTrue(list.contains(":wave:") && list.contains(":smile:") && !list.contains(":heart:"), list);
        // thumbs.up.png is listed as :thumbs_up:, so the dot becomes an underscore instead of
        // cutting the name short.
        assertTrue(list.contains(":thumbs_up:"), "a dotted file name keeps its whole name: " + list);
    }

    @Test
    void reloadOneEmojiKeepsItsCharacter() throws Exception {
        StandIn server = new StandIn("reload-one").emojis("smile", "heart");
        server.start();
        server.send("gemojis info heart");
        // Waits until heart has shown U+E001, so emojis.yml is rewritten only after that character
        // has been assigned.
        server.await("Preview: \uE001");
        Files.writeString(server.data.resolve("emojis.yml"),
                "emojis:\n  smile:\n    file: smile.png\n  heart:\n    placeholder: \":love:\"\n    file: heart.png\n");
        String out = server.stop("gemojis reload heart", "gemojis info heart", "gemojis reload nope");

        assertTrue(StandIn.reply(out, "gemojis reload heart").contains("Emoji heart reloaded."));
        String info = StandIn.after(out, "gemojis info heart");
        // The reload brings in the new placeholder, while heart keeps U+E001.
        assertTrue(info.contains("Placeholders: :love:") && info.contains("Preview: \uE001"), info);
        assertTrue(StandIn.reply(out, "gemojis reload nope").contains("Emoji nope was not found in emojis.yml."));
    }

    @Test
    void consoleListPagesByTenAndClamps() throws Exception {
        StandIn server = new StandIn("list");
        // Creating and then deleting e00.png leaves an empty emojis folder, so the first list has
        // nothing to show.
        server.png("e00", 16, Color.RED);
        Files.delete(server.data.resolve("emojis/e00.png"));
        server.start();
        server.send("gemojis list");
        // Twelve emojis, e00 to e11, are added after start and loaded by the reload below.
        for (int i = 0; i < 12; i++) server.png(String.format("e%02d", i), 16, Color.RED);
        String out = server.stop("gemojis reload", "gemojis list", "gemojis list 9", "gemojis list x");

        assertTrue(StandIn.reply(out, "gemojis list").contains("No emojis are currently loaded."));
        // Searching only after the reload line makes reply find the second "gemojis list" instead
        // of the first one.
        String first = StandIn.reply(out.substring(out.indexOf("> gemojis reload")), "gemojis list");
        assertTrue(first.contains("(Page 1/2)") && first.contains(":e09:") && !first.contains(":e10:"), first);
        // Splitting on ":e" gives one more piece than there are matches, so this counts exactly
        // ten entries, e00 to e09.
        assertEquals(10, first.split(":e").length - 1);
        String last = StandIn.reply(out, "gemojis list 9");
        // Page 9 of 2 is clamped down to page 2.
        assertTrue(last.contains("(Page 2/2)") && last.contains(":e11:"), "clamped to the last page");
        assertTrue(StandIn.reply(out, "gemojis list x").contains("(Page 1/2)"), "not a number is page 1");
    }

    @Test
    void infoShowsTheEmojiOrNotFound() throws Exception {
        // The "@Faces" suffix gives smile the category Faces, as the Category line confirms.
        String out = new StandIn("info").emojis("smile@Faces").run("gemojis info smile", "gemojis info nope", "gemojis info");
        String info = StandIn.reply(out, "gemojis info smile");
        for (String line : new String[]{"Placeholders: :smile:", "Permission: gemojis.emoji.smile", "Size: 16x16",
                "Animated: No", "Category: Faces", "Preview: \uE000"}) {
            assertTrue(info.contains(line), line + " in " + info);
        }
        assertTrue(StandIn.reply(out, "gemojis info nope").contains("Emoji not found: nope"));
        assertTrue(StandIn.reply(out, "gemojis info").contains("Usage: /gemojis info"));
    }

    @Test
    void tabCompletesByPermissionAndPrefix() throws Exception {
        String out = new StandIn("tab").emojis("smile", "sad", "heart").run("join Alex",
                "tab console gemojis ", "tab Alex gemojis ", "tab console gemojis re", "tab console gemojis list ",
                "tab console gemojis info s", "tab Alex gemojis reload ");
        // The console sees all six subcommands, while Alex, without admin rights, gets only help,
        // list and info.
        assertTrue(StandIn.reply(out, "tab console gemojis ").contains("[tab] help, reload, zip, list, info, update"));
        assertTrue(StandIn.reply(out, "tab Alex gemojis ").contains("[tab] help, list, info"));
        assertTrue(StandIn.reply(out, "tab console gemojis re").contains("[tab] reload"));
        // Three emojis fit on one page, so the only page number offered is 1.
        assertTrue(StandIn.reply(out, "tab console gemojis list ").contains("[tab] 1"));
        assertTrue(StandIn.reply(out, "tab console gemojis info s").contains("[tab] smile, sad"));
        assertFalse(StandIn.reply(out, "tab Alex gemojis reload ").contains("smile"), "no ids without gemojis.admin");
    }
}
