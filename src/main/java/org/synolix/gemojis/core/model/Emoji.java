package org.synolix.gemojis.core.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents an emoji with its properties
 */
public class Emoji {

    private final String id;
    private final List<String> placeholders;
    private final String character;
    private final String permission;
    private final String fileName;
    private final String category;

    // Animated emoji support
    private final boolean animated;
    private final List<String> frames;
    private final int frametime;

    // Precalculated spritesheet metadata
    private int gridSize = 1;
    private int width = 0;
    private int height = 0;
    private int finalDim = 256;

    public Emoji(String id, List<String> placeholders, String character, String permission, String fileName,
            String category) {
        // A static emoji is not animated, has an empty frame list and a frametime of 2 ticks. That
        // matches the shader's fallback of 2.
        this(id, placeholders, character, permission, fileName, category, false, null, 2);
    }

    public Emoji(String id, List<String> placeholders, String character, String permission, String fileName,
            String category, boolean animated, List<String> frames, int frametime) {
        this.id = id;
        // The list is stored by reference, so later changes to the caller's list show through
        // getPlaceholders().
        this.placeholders = placeholders;
        this.character = character;
        this.permission = permission;
        this.fileName = fileName;
        // A null or blank category falls back to "General", so getCategory() never returns null or
        // blank.
        this.category = (category != null && !category.trim().isEmpty()) ? category : "General";
        this.animated = animated;
        // A null frame list becomes an empty list, so getFrames() never returns null.
        this.frames = frames != null ? frames : new ArrayList<>();
        // Not validated here; the shader clamps a frametime read from pixel data to at least 1.
        this.frametime = frametime;
    }

    /**
     * Get the unique emoji identifier
     * 
     * @return The emoji ID
     */
    public String getId() {
        return id;
    }

    /**
     * Get all placeholders that trigger this emoji
     * 
     * @return List of placeholders (e.g., [:smile:, :happy:])
     */
    public List<String> getPlaceholders() {
        return placeholders;
    }

    /**
     * Get the character assigned to this emoji
     * 
     * @return The emoji character (e.g., \uE100)
     */
    public String getCharacter() {
        return character;
    }

    /**
     * Get the permission required to use this emoji
     * 
     * @return The permission string (e.g., "gemojis.use.smile")
     */
    public String getPermission() {
        return permission;
    }

    /**
     * Get the PNG filename in the pack assets folder
     * 
     * @return The filename (e.g., "smile.png")
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * Get the category for GUI organization
     * 
     * @return The category string (e.g., "General")
     */
    public String getCategory() {
        return category;
    }

    /**
     * Check if this emoji is animated
     * 
     * @return true if animated
     */
    public boolean isAnimated() {
        return animated;
    }

    /**
     * Get the list of PNG frame filenames
     * 
     * @return List of frames
     */
    public List<String> getFrames() {
        return frames;
    }

    /**
     * Get the frametime per frame in ticks
     * 
     * @return The frametime
     */
    public int getFrametime() {
        return frametime;
    }

    // Getter / Setters for Spritesheet grid properties
    public int getGridSize() {
        return gridSize;
    }

    public void setGridSize(int gridSize) {
        this.gridSize = gridSize;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getFinalDim() {
        return finalDim;
    }

    public void setFinalDim(int finalDim) {
        this.finalDim = finalDim;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String id;
        private List<String> placeholders;
        private String character;
        private String permission;
        private String fileName;
        private String category;
        private boolean animated = false;
        private List<String> frames = new ArrayList<>();
        private int frametime = 2;
        private int finalDim = 256;
        private int gridSize = 1;

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder placeholders(List<String> placeholders) {
            this.placeholders = placeholders;
            return this;
        }

        public Builder character(String character) {
            this.character = character;
            return this;
        }

        public Builder permission(String permission) {
            this.permission = permission;
            return this;
        }

        public Builder fileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder category(String category) {
            this.category = category;
            return this;
        }

        public Builder animated(boolean animated) {
            this.animated = animated;
            return this;
        }

        public Builder frames(List<String> frames) {
            this.frames = frames;
            return this;
        }

        public Builder frametime(int frametime) {
            this.frametime = frametime;
            return this;
        }

        public Builder finalDim(int finalDim) {
            this.finalDim = finalDim;
            return this;
        }

        public Builder gridSize(int gridSize) {
            this.gridSize = gridSize;
            return this;
        }

        /**
         * finalDim and gridSize are applied through setters because the constructor does not take
         * them. Width and height stay 0 here.
         */
        public Emoji build() {
            Emoji emoji = new Emoji(id, placeholders, character, permission, fileName, category,
                    animated, frames, frametime);
            emoji.setFinalDim(finalDim);
            emoji.setGridSize(gridSize);
            return emoji;
        }
    }
}
