/*
 * Tests the category chest menu that a player's /gemojis list opens, along with the emoji book.
 * Clicks in the menu are always cancelled. A click on a filled slot closes the menu and runs the
 * list command for that slot's category, which opens a book with six emojis a page.
 */
package org.synolix.gemojis;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The category menu, as a player's /gemojis list opens it, and the emoji book. */
class MenuIT {

    @Test
    void menuClickOpensTheCategoryBook() throws Exception {
        String out = new StandIn("menu").emojis("cat@Animals", "dog@Animals", "apple@Food And Drink")
                .run("join Steve", "cmd Steve /gemojis list", "click Steve 5", "click Steve 1", "click Steve 0");
        String menu = StandIn.reply(out, "cmd Steve /gemojis list");
        // Two categories give (2 + 8) / 9 * 9 = 9 slots.
        assertTrue(menu.contains("[to Steve] [inventory] GEmojis Categories, 9 slots"), menu);
        // Categories are sorted case-insensitively, so Animals takes slot 0 and Food And Drink
        // takes slot 1.
        assertTrue(menu.contains("[to Steve] [slot 0] BOOK Animals | 2 emoji(s) | Click to open"));
        assertTrue(menu.contains("[to Steve] [slot 1] BOOK Food And Drink | 1 emoji(s)"));
        String empty = StandIn.reply(out, "click Steve 5");
        // Slot 5 holds no category, so the click is only cancelled and no command runs.
        assertTrue(empty.contains("[click] cancelled") && !empty.contains("[book]"), empty);
        String click = StandIn.reply(out, "click Steve 1");
        assertTrue(click.contains("[click] cancelled") && click.contains("[to Steve] [inventory closed]"), click);
        // Slot 1 runs "gemojis list Food_And_Drink", and the book shows only that category's
        // emoji.
        assertTrue(click.contains("[to Steve] [book] GEmojis List, 1 pages") && click.contains(":apple:") && !click.contains(":cat:"), click);
        // The menu was closed by the click on slot 1, so no inventory is open for this click.
        assertTrue(StandIn.reply(out, "click Steve 0").contains("[click] no open inventory"), "the click took no item");
    }

    @Test
    void bookShowsSixEmojisAPage() throws Exception {
        String[] emojis = new String[8];
        for (int i = 0; i < 8; i++) emojis[i] = "e" + i + "@Food And Drink";
        String out = new StandIn("book").emojis(emojis)
                .run("join Steve", "cmd Steve /gemojis list food_and_drink", "cmd Steve /gemojis list Nope", "gemojis list Food");
        // The lower-case, underscored name still finds "Food And Drink", so matching the category
        // ignores case.
        String book = StandIn.reply(out, "cmd Steve /gemojis list food_and_drink");
        assertTrue(book.contains("[book] GEmojis List, 2 pages") && book.contains("Page 1/2") && book.contains("Back to Categories"), book);
        String first = book.substring(0, book.indexOf("Page 1/2"));
        // Eight emojis at six per page make two pages, and e0 to e5 come before the first page
        // footer.
        assertTrue(first.contains(":e5:") && !first.contains(":e6:"), first);
        assertTrue(StandIn.reply(out, "cmd Steve /gemojis list Nope").contains("No emojis found in category: Nope"));
        String console = StandIn.reply(out, "gemojis list Food");
        // From the console, "Food" is not taken as a category. Like any non-number it gives page 1
        // of the full text list, and all eight emojis fit on that page of ten.
        assertTrue(console.contains("=== GEmojis List (Page 1/1) ===") && !console.contains("[book]"), console);
    }
}
