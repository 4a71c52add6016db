package org.synolix.gemojis.core.registry;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.synolix.gemojis.core.model.Emoji;

/**
 * Holds every loaded emoji by id and gives each one its own private-use character, from U+E000
 * up in registration order. The chat processor, the commands, the pack generator and the
 * PlaceholderAPI expansion all look emojis up here.
 * <p>
 * Methods are synchronized because a pack rebuild reloads the registry asynchronously while chat
 * events read it.
 */
public class EmojiRegistry {

    private static final char FIRST_CHARACTER = '\uE000';

    private final Map<String, Emoji> emojis = new LinkedHashMap<>();
    private final Map<String, Emoji> byPlaceholder = new HashMap<>();
    private final Map<String, Emoji> byCharacter = new HashMap<>();
    private char nextCharacter = FIRST_CHARACTER;

    // Built on first use after every change, since chat reads them far more often than they change.
    private Pattern placeholderPattern;
    private Pattern glyphsPattern;

    /**
     * Registers a static emoji in the "General" category.
     *
     * @param permission The permission, or null for gemojis.emoji.&lt;id&gt;
     */
    public synchronized void registerEmoji(String id, List<String> placeholders, String fileName, String permission) {
        registerEmoji(id, placeholders, fileName, permission, null, false, null, 2);
    }

    /**
     * Registers an emoji. An id that is already registered is replaced and keeps its character,
     * so glyphs already in the pack and in sent messages stay valid.
     *
     * @param permission The permission, or null for gemojis.emoji.&lt;id&gt;
     */
    public synchronized void registerEmoji(String id, List<String> placeholders, String fileName, String permission,
            String category, boolean animated, List<String> frames, int frametime) {
        Emoji old = emojis.remove(id);
        String character;
        if (old != null) {
            character = old.getCharacter();
            old.getPlaceholders().forEach(byPlaceholder::remove);
        } else {
            character = String.valueOf(nextCharacter++);
        }
        Emoji emoji = new Emoji(id, placeholders, character, permission != null ? permission : "gemojis.emoji." + id,
                fileName, category, animated, frames, frametime);
        if (old != null) {
            // The size comes from the image and is only measured again by the next pack build.
            emoji.setWidth(old.getWidth());
            emoji.setHeight(old.getHeight());
        }
        emojis.put(id, emoji);
        byCharacter.put(character, emoji);
        for (String placeholder : placeholders) {
            byPlaceholder.put(placeholder, emoji);
        }
        placeholderPattern = null;
        glyphsPattern = null;
    }

    /**
     * Replaces the settings of an emoji that is already registered, keeping its character.
     *
     * @return false when no emoji has this id
     */
    public synchronized boolean updateEmoji(String id, List<String> placeholders, String fileName, String permission,
            String category, boolean animated, List<String> frames, int frametime) {
        if (!emojis.containsKey(id)) {
            return false;
        }
        registerEmoji(id, placeholders, fileName, permission, category, animated, frames, frametime);
        return true;
    }

    public synchronized Optional<Emoji> getEmoji(String id) {
        return Optional.ofNullable(emojis.get(id));
    }

    /**
     * @return A copy of all emojis in registration order
     */
    public synchronized List<Emoji> getAllEmojis() {
        return new ArrayList<>(emojis.values());
    }

    /**
     * @return All emojis sorted by id, ignoring case
     */
    public synchronized List<Emoji> getSortedEmojis() {
        List<Emoji> sorted = getAllEmojis();
        sorted.sort(Comparator.comparing(Emoji::getId, String.CASE_INSENSITIVE_ORDER));
        return sorted;
    }

    /**
     * @return The emojis of one category, matched ignoring case, sorted by id
     */
    public synchronized List<Emoji> getEmojisByCategory(String category) {
        return getSortedEmojis().stream()
                .filter(emoji -> emoji.getCategory().equalsIgnoreCase(category))
                .collect(Collectors.toList());
    }

    public synchronized Optional<Emoji> getEmojiByPlaceholder(String placeholder) {
        return Optional.ofNullable(byPlaceholder.get(placeholder));
    }

    public synchronized Optional<Emoji> getEmojiByCharacter(String character) {
        return Optional.ofNullable(byCharacter.get(character));
    }

    /**
     * @return A pattern matching any registered placeholder, or null when there are none
     */
    public synchronized Pattern getPlaceholderPattern() {
        if (placeholderPattern == null && !byPlaceholder.isEmpty()) {
            // Longer placeholders come first, so ":smile_big:" is not cut short by ":smile".
            placeholderPattern = Pattern.compile(byPlaceholder.keySet().stream()
                    .sorted(Comparator.comparingInt(String::length).reversed())
                    .map(Pattern::quote)
                    .collect(Collectors.joining("|")));
        }
        return placeholderPattern;
    }

    /**
     * @return A pattern matching any registered emoji character, or null when there are none
     */
    public synchronized Pattern getGlyphsPattern() {
        if (glyphsPattern == null && !byCharacter.isEmpty()) {
            // Private-use characters have no meaning in a character class, so they need no quoting.
            glyphsPattern = Pattern.compile("[" + String.join("", byCharacter.keySet()) + "]");
        }
        return glyphsPattern;
    }

    /**
     * Removes every emoji and starts the characters again from U+E000.
     */
    public synchronized void clear() {
        emojis.clear();
        byPlaceholder.clear();
        byCharacter.clear();
        nextCharacter = FIRST_CHARACTER;
        placeholderPattern = null;
        glyphsPattern = null;
    }
}
