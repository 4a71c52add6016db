/*
 * Tests placeholder replacement in chat, commands, signs and anvil names, along with
 * permission-based suggestions and the %gemojis_<id>% PlaceholderAPI expansion. The run helper
 * gives every scenario the same player, Alex, who may use only smile. It also loads smile and then
 * heart, which receive U+E000 and U+E001.
 */
package org.synolix.gemojis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Placeholders in chat, commands, signs and anvil names, suggestions and
 * PlaceholderAPI. Alex may use :smile: (U+E000) but not :heart: (U+E001).
 */
class ReplacementIT {

    /**
     * Script lines run first in every scenario: Alex joins and is granted only smile.
     */
    private static final String[] ALEX = {"join Alex", "perm Alex gemojis.emoji.smile"};

    private static String run(StandIn server, String... lines) throws Exception {
        String[] all = new String[ALEX.length + lines.length];
        System.arraycopy(ALEX, 0, all, 0, ALEX.length);
        // The caller's lines follow Alex's setup, so permissions are already in place when they
        // run.
        System.arraycopy(lines, 0, all, ALEX.length, lines.length);
        return server.emojis("smile", "heart").run(all);
    }

    @Test
    void allowedPlaceholdersBecomeGlyphsAndDeniedOnesCancel() throws Exception {
        String out = run(new StandIn("replace"),
                "chat Alex hi :smile: :nope:", "chat Alex :smile: :heart:",
                "cmd Alex /say :smile:", "cmd Alex /say :heart:",
                "sign Alex :smile:|a|b|c", "sign Alex :heart:|a|b|c",
                "anvil Alex Sword :smile:", "anvil Alex Sword :heart:");
        // An unknown placeholder such as :nope: is left exactly as typed.
        assertTrue(out.contains("<Alex> hi \uE000 :nope:"), "chat");
        // One denied placeholder cancels the whole message, allowed ones included, under the
        // default CANCEL_EVENT action.
        String denied = StandIn.reply(out, "chat Alex :smile: :heart:");
        assertTrue(denied.contains("[to Alex] [GEmojis] You don't have permission to use that emoji in chat."));
        assertTrue(denied.contains("[chat] message from Alex cancelled"));
        assertTrue(StandIn.reply(out, "cmd Alex /say :smile:").contains("Alex issued server command: /say \uE000"));
        assertTrue(StandIn.reply(out, "cmd Alex /say :heart:").contains("[cmd] command from Alex cancelled"));
        assertTrue(StandIn.reply(out, "sign Alex :smile:|a|b|c").contains("[sign] \uE000 | a | b | c"));
        assertTrue(StandIn.reply(out, "sign Alex :heart:|a|b|c").contains("[sign] cancelled"));
        assertTrue(StandIn.reply(out, "anvil Alex Sword :smile:").contains("[anvil] result: Sword \uE000"));
        // A denied placeholder in an anvil name leaves the result slot empty.
        assertTrue(StandIn.reply(out, "anvil Alex Sword :heart:").contains("[anvil] result: (empty)"));
    }

    @Test
    void switchedOffPlacesAndOtherActionsLeaveTheText() throws Exception {
        // Each pair replaces text in config.yml. Chat replacement is turned off, the no-permission
        // notice is turned off, and the commands action is set to NONE.
        StandIn server = new StandIn("replace-off").config(
                "  replace-in:\n    chat: true", "  replace-in:\n    chat: false",
                "notify-no-permission: true", "notify-no-permission: false",
                "    commands: \"CANCEL_EVENT\"", "    commands: \"NONE\"");
        String out = run(server, "chat Alex :smile:", "cmd Alex /say :smile: :heart:");
        assertTrue(out.contains("<Alex> :smile:"), "chat replacement off");
        String command = StandIn.reply(out, "cmd Alex /say :smile: :heart:");
        // With NONE, the allowed placeholder is replaced, the denied one stays as text, and the
        // command still runs.
        assertTrue(command.contains("Alex issued server command: /say \uE000 :heart:"), command);
        assertFalse(command.contains("permission"), "notify off");
    }

    @Test
    void suggestionsFollowPermissionsAndFormat() throws Exception {
        String out = run(new StandIn("suggest"), "join Steve op");
        // Granting a permission immediately adds that emoji to the player's completions.
        assertTrue(StandIn.reply(out, "perm Alex gemojis.emoji.smile").contains("[to Alex] [completions added] :smile:"));
        // An op gets every emoji, in load order.
        assertTrue(StandIn.reply(out, "join Steve op").contains("[to Steve] [completions added] :smile:, :heart:"));

        out = run(new StandIn("suggest-actual").config("\"PLACEHOLDER\"", "\"ACTUAL\""));
        // The newline right after the glyph shows that Alex was offered nothing besides smile's
        // character.
        assertTrue(StandIn.reply(out, "perm Alex gemojis.emoji.smile").contains("[to Alex] [completions added] \uE000\n"));
    }

    @Test
    void placeholderApiGivesTheGlyph() throws Exception {
        String out = run(new StandIn("papi"), "papi Alex a %gemojis_heart% b %gemojis_nope%");
        // Only a known id is replaced, and an unknown %gemojis_...% stays untouched.
        assertEquals("[papi] a \uE001 b %gemojis_nope%\n", StandIn.reply(out, "papi Alex a %gemojis_heart% b %gemojis_nope%"));
    }
}
