/*
 * Reads every PRO setting from the plugin's Bukkit config.yml, and each getter falls back to a
 * hard-coded default when its key is absent. The constructor saves the default file first and then
 * calls reload. reload replaces the cached FileConfiguration, so each getter called afterwards
 * sees the values on disk at that moment. The message getters put "messages." in front of the
 * path, substitute %prefix%, and turn & and &#RRGGBB codes into Adventure components.
 */
package org.synolix.gemojis.pro.config;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.configuration.file.FileConfiguration;
import org.synolix.gemojis.core.config.ConfigManager;
import org.synolix.gemojis.pro.GEmojisPro;

/**
 * PRO configuration: every setting and message comes from the plugin's config.yml, which is saved
 * from the jar's default on a first start. Messages may use %prefix% and &amp; or &amp;#RRGGBB
 * colour codes.
 */
public class ProConfigManager implements ConfigManager {

    // Turns & colour codes and &#RRGGBB hex colours into components.
    private static final LegacyComponentSerializer COLORS = LegacyComponentSerializer.builder()
            .character('&').hexColors().build();

    private final GEmojisPro plugin;
    /**
     * Replaced on each reload, and the getters read this field rather than calling
     * plugin.getConfig() themselves, so edits on disk show up only after reload runs.
     */
    private FileConfiguration config;

    public ProConfigManager(GEmojisPro plugin) {
        this.plugin = plugin;
        // Bukkit's saveDefaultConfig writes the bundled config.yml only when no file exists yet,
        // so a server's own edits survive a restart.
        plugin.saveDefaultConfig();
        reload();
    }

    @Override
    public void reload() {
        // reloadConfig re-reads the file from disk. Without it, getConfig would keep returning the
        // copy loaded at startup.
        plugin.reloadConfig();
        config = plugin.getConfig();
    }

    @Override
    public boolean isSelfHost() {
        return config.getBoolean("resource-pack.self-host", true);
    }

    @Override
    public boolean isUpdateCheckerEnabled() {
        return config.getBoolean("update-checker.enabled", true);
    }

    @Override
    public String getServerIp() {
        return config.getString("resource-pack.server-ip", "127.0.0.1");
    }

    @Override
    public int getServerPort() {
        return config.getInt("resource-pack.port", 8163);
    }

    @Override
    public String getResourcePackPriority() {
        // Passed on as the raw string with no check here, so any text in the file reaches the
        // caller unchanged.
        return config.getString("resource-pack.priority", "OPTIONAL");
    }

    @Override
    public boolean isReplaceInChat() {
        return config.getBoolean("settings.replace-in.chat", true);
    }

    @Override
    public boolean isReplaceInCommands() {
        return config.getBoolean("settings.replace-in.commands", true);
    }

    @Override
    public boolean isReplaceInAnvils() {
        return config.getBoolean("settings.replace-in.anvils", true);
    }

    @Override
    public boolean isReplaceInSigns() {
        return config.getBoolean("settings.replace-in.signs", true);
    }

    @Override
    public String getNoPermissionActionChat() {
        // The default is "CANCEL_EVENT". Other values are only strings here and are interpreted by
        // whoever reads them.
        return config.getString("settings.no-permission-action.chat", "CANCEL_EVENT");
    }

    @Override
    public String getNoPermissionActionCommands() {
        return config.getString("settings.no-permission-action.commands", "CANCEL_EVENT");
    }

    @Override
    public String getNoPermissionActionAnvils() {
        return config.getString("settings.no-permission-action.anvils", "CANCEL_EVENT");
    }

    @Override
    public String getNoPermissionActionSigns() {
        return config.getString("settings.no-permission-action.signs", "CANCEL_EVENT");
    }

    @Override
    public boolean isNotifyNoPermission() {
        return config.getBoolean("settings.notify-no-permission", true);
    }

    @Override
    public String getSuggestionFormat() {
        return config.getString("settings.suggestion-format", "PLACEHOLDER");
    }

    @Override
    public Component getMessage(String path) {
        // The path doubles as the fallback, so a missing key shows itself: getMessage("foo.bar")
        // with no messages.foo.bar yields the text "foo.bar".
        return getMessage(path, path);
    }

    /**
     * @param placeholder The text shown when config.yml has no message at this path
     */
    @Override
    public Component getMessage(String path, String placeholder) {
        // The fallback goes through colorize as well, so placeholder text may also use %prefix%
        // and colour codes.
        return colorize(config.getString("messages." + path, placeholder));
    }

    @Override
    public List<Component> getMessageList(String path) {
        List<Component> lines = new ArrayList<>();
        // Bukkit returns an empty list for a missing path, so the result is empty, never null,
        // when no lines are configured.
        for (String line : config.getStringList("messages." + path)) {
            lines.add(colorize(line));
        }
        return lines;
    }

    private Component colorize(String text) {
        // The prefix is substituted before deserializing, so its own codes are coloured too:
        // "%prefix%&cNo" with prefix "&7[G] " becomes "&7[G] &cNo", which renders a grey "[G] "
        // and a red "No". A missing prefix becomes "".
        return COLORS.deserialize(text.replace("%prefix%", config.getString("messages.prefix", "")));
    }

    @Override
    public String getResourcePackLogo() {
        return config.getString("resource-pack.logo", "logo.png");
    }

    @Override
    public String getResourcePackFileName() {
        return config.getString("resource-pack.file-name", "GEmojis");
    }

    @Override
    public List<String> getResourcePackDescription() {
        // Returned as Bukkit gives it, which is an empty list when the key is absent.
        return config.getStringList("resource-pack.description");
    }

    @Override
    public boolean isResourcePackProtectionEnabled() {
        // Off by default, with level 1 as the fallback. PackIT turns it on with level 2 to check
        // that textures are renamed.
        return config.getBoolean("resource-pack.protection.enabled", false);
    }

    @Override
    public int getResourcePackProtectionLevel() {
        return config.getInt("resource-pack.protection.level", 1);
    }
}
