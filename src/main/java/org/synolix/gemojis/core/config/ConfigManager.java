package org.synolix.gemojis.core.config;

import java.util.List;

import net.kyori.adventure.text.Component;

/**
 * Interface for configuration management
 */
public interface ConfigManager {

    /**
     * Load or reload configuration from file
     */
    void reload();

    // Resource pack settings
    boolean isSelfHost();

    /**
     * Each getter reflects the state after the most recent reload().
     */
    boolean isUpdateCheckerEnabled();

    String getServerIp();

    int getServerPort();

    String getResourcePackPriority();

    // Palette & Settings
    boolean isReplaceInChat();

    /**
     * There are four replace toggles (chat, commands, anvils, signs), each paired with a
     * no-permission action below.
     */
    boolean isReplaceInCommands();

    boolean isReplaceInAnvils();

    boolean isReplaceInSigns();

    /**
     * The action is returned as the raw configured string; callers decide what each value means.
     */
    String getNoPermissionActionChat();

    String getNoPermissionActionCommands();

    String getNoPermissionActionAnvils();

    String getNoPermissionActionSigns();

    boolean isNotifyNoPermission();

    String getSuggestionFormat();

    // Messages
    /**
     * Get a message component from config
     *
     * @param path The message path
     * @return The component
     */
    Component getMessage(String path);

    /**
     * Get a message component from config with placeholder replacement
     *
     * @param path        The message path
     * @param placeholder The placeholder value
     * @return The processed component
     */
    Component getMessage(String path, String placeholder);

    /**
     * Get a list of messages
     *
     * @param path The path to list
     * @return List of components
     */
    List<Component> getMessageList(String path);

    // Self-hosting / Pack settings
    String getResourcePackLogo();

    String getResourcePackFileName();

    List<String> getResourcePackDescription();

    boolean isResourcePackProtectionEnabled();

    /**
     * This level is separate from isResourcePackProtectionEnabled(); callers check both.
     */
    int getResourcePackProtectionLevel();
}
