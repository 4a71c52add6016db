// Stand-in for Paper's PluginDescriptionFile.
package org.bukkit.plugin;

import io.papermc.paper.plugin.configuration.PluginMeta;
import java.io.Reader;
import java.util.*;
import org.jetbrains.annotations.Nullable;
import org.yaml.snakeyaml.Yaml;

/** A plug-in's plugin.yml. */
public class PluginDescriptionFile implements PluginMeta {
    private final Map<?, ?> yml;
    private final Map<String, String> defaults = new HashMap<>();

    /** Reads plugin.yml. */
    public PluginDescriptionFile(Reader reader) { this((Map<?, ?>) new Yaml().load(reader)); }

    /** From a map. */
    public PluginDescriptionFile(Map<?, ?> yml) {
        // No required key is checked here, while Bukkit rejects a plugin.yml that lacks name,
        // version or main.
        this.yml = yml;
        if (yml.get("permissions") instanceof Map<?, ?> perms) {
            perms.forEach((k, v) -> {
                if (v instanceof Map<?, ?> m && m.get("default") != null) {
                    defaults.put(lower(k), lower(m.get("default")));
                }
            });
        }
    }

    private static String lower(Object o) { return o.toString().toLowerCase(Locale.ROOT); }

    private String str(String key) { return yml.get(key) == null ? null : yml.get(key).toString(); }

    @Override
    public String getName() { return str("name"); }

    @Override
    public String getVersion() { return str("version"); }

    @Override
    public @Nullable String getLoggerPrefix() { return str("prefix"); }

    @Override
    public List<String> getAuthors() {
        // When authors is a list, author is ignored here, while Bukkit's own class lists both.
        if (yml.get("authors") instanceof List<?> l) {
            return l.stream().map(String::valueOf).toList();
        }
        return str("author") == null ? List.of() : List.of(str("author"));
    }

    /** The main class. */
    public String getMain() { return str("main"); }

    /** The commands by name. */
    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        return yml.get("commands") instanceof Map<?, ?> m ? (Map<String, Map<String, Object>>) m : Map.of();
    }

    /** Stand-in: a permission's declared default (true, false, op, not op), or null. */
    public @Nullable String getPermissionDefault(String permission) { return defaults.get(permission); }
}
