/*
 * Rewrites chat text against the emoji registry, and each swap depends on whether the sending
 * player has that emoji's permission. The Component path runs two passes. The first turns
 * recognised placeholders into their emoji character. The second finds emoji characters typed
 * directly and deletes the ones the player may not use. The String path handles placeholders only.
 * The two containsUnauthorizedEmojis overloads change nothing and only report whether any
 * recognised placeholder would be refused. Patterns are fetched from the registry on every call,
 * and a null pattern turns off that step.
 */
package org.synolix.gemojis.core.chat;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextReplacementConfig;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.entity.Player;
import org.synolix.gemojis.core.model.Emoji;
import org.synolix.gemojis.core.registry.EmojiRegistry;

/**
 * Processes chat messages for emojis
 */
public class EmojiChatProcessor {

    private final EmojiRegistry registry;

    public EmojiChatProcessor(EmojiRegistry registry) {
        this.registry = registry;
    }

    /**
     * Process a message and replace emoji placeholders with characters
     *
     * @param player  The player sending the message
     * @param message The original message
     * @return The processed message
     */
    public Component process(Player player, Component message) {
        Component processed = message;

        // Process placeholders
        Pattern pattern = registry.getPlaceholderPattern();
        if (pattern != null) {
            processed = processed.replaceText(TextReplacementConfig.builder()
                    .match(pattern)
                    .replacement((matchResult, builder) -> {
                        String placeholder = matchResult.group(0);
                        Optional<Emoji> emojiOpt = registry.getEmojiByPlaceholder(placeholder);

                        // Unknown placeholders and refused ones are put back as the same literal
                        // text, so this pass never removes words from the message.
                        if (emojiOpt.isPresent()) {
                            Emoji emoji = emojiOpt.get();
                            if (player.hasPermission(emoji.getPermission())) {
                                // The character is given an explicit white colour so that colour
                                // styling on the surrounding text does not carry over to it.
                                return Component.text()
                                        .append(Component.text(emoji.getCharacter())
                                                .color(NamedTextColor.WHITE))
                                        .build();
                            }
                        }

                        return Component.text(placeholder);
                    })
                    .build());
        }

        // Process glyphs
        Pattern glyphsPattern = registry.getGlyphsPattern();
        // Catches emoji characters entered directly rather than through placeholders. Characters
        // inserted by the first pass are visited again if this pattern matches them, and they pass
        // the same permission check.
        if (glyphsPattern != null) {
            processed = processed.replaceText(TextReplacementConfig.builder()
                    .match(glyphsPattern)
                    .replacement((matchResult, builder) -> {
                        String matchedChar = matchResult.group(0);
                        Optional<Emoji> emojiOpt = registry.getEmojiByCharacter(matchedChar);

                        if (emojiOpt.isPresent()) {
                            Emoji emoji = emojiOpt.get();
                            // Unlike the placeholder pass, a refused character is removed outright
                            // rather than kept as typed.
                            if (!player.hasPermission(emoji.getPermission())) {
                                return Component.text("");
                            }
                            return Component.text()
                                    .append(Component.text(emoji.getCharacter())
                                            .color(NamedTextColor.WHITE))
                                    .build();
                        }

                        return Component.text(matchResult.group(0));
                    })
                    .build());
        }

        return processed;
    }

    /**
     * Process a plain string message
     *
     * @param player  The player
     * @param message The message
     * @return The processed message
     */
    public String processString(Player player, String message) {
        // Placeholders only: emoji characters typed directly pass through this method unchanged.
        Pattern pattern = registry.getPlaceholderPattern();
        if (pattern == null) {
            return message;
        }

        Matcher matcher = pattern.matcher(message);
        // The loop copies the gaps and each replacement with StringBuilder.append rather than
        // Matcher.appendReplacement. A '$' or backslash in a placeholder or character is therefore
        // copied literally, not read as a group reference.
        StringBuilder sb = new StringBuilder();
        int lastEnd = 0;

        while (matcher.find()) {
            // Copies the text between the previous match end and this match start. lastEnd starts
            // at 0, so text before the first match is kept.
            sb.append(message, lastEnd, matcher.start());

            String placeholder = matcher.group(0);
            Optional<Emoji> emojiOpt = registry.getEmojiByPlaceholder(placeholder);

            if (emojiOpt.isPresent()) {
                Emoji emoji = emojiOpt.get();
                if (player.hasPermission(emoji.getPermission())) {
                    sb.append(emoji.getCharacter());
                } else {
                    sb.append(placeholder);
                }
            } else {
                sb.append(placeholder);
            }

            lastEnd = matcher.end();
        }

        // Appends whatever follows the last match, or the whole message when nothing matched.
        // Example: "hi :a: yo" with :a: permitted becomes "hi " + its character + " yo".
        sb.append(message.substring(lastEnd));

        return sb.toString();
    }

    /**
     * Check if a message contains emoji placeholders that the player lacks
     * permission to use
     *
     * @param player  The player
     * @param message The message
     * @return true if unauthorized emojis found
     */
    public boolean containsUnauthorizedEmojis(Player player, Component message) {
        // Flattening to plain text lets a placeholder that is split across differently styled
        // children still match as one string.
        String plainText = PlainTextComponentSerializer.plainText().serialize(message);

        return containsUnauthorizedEmojis(player, plainText);
    }

    /**
     * Check string for unauthorized emoji placeholders
     *
     * @param player  The player
     * @param message The message
     * @return true if unauthorized emojis found
     */
    public boolean containsUnauthorizedEmojis(Player player, String message) {
        Pattern pattern = registry.getPlaceholderPattern();
        if (pattern == null) {
            return false;
        }

        Matcher matcher = pattern.matcher(message);

        while (matcher.find()) {
            String placeholder = matcher.group(0);
            Optional<Emoji> emojiOpt = registry.getEmojiByPlaceholder(placeholder);

            // Unknown placeholders are ignored. The first recognised one the player lacks
            // permission for ends the scan with true.
            if (emojiOpt.isPresent() && !player.hasPermission(emojiOpt.get().getPermission())) {
                return true;
            }
        }

        return false;
    }
}
