// Stand-in for Paper's YamlConfiguration.
package org.bukkit.configuration.file;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.*;
import java.nio.file.Files;
import java.util.*;
import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** A YAML configuration (SnakeYAML). */
public class YamlConfiguration extends FileConfiguration {
    private final ConfigurationSection defaults = new ConfigurationSection(new LinkedHashMap<>(), "");
    private final YamlConfigurationOptions options = new YamlConfigurationOptions(this);

    /** Loads a file; empty when missing or unreadable. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration c = new YamlConfiguration();
        // Bukkit silently returns an empty configuration only for a missing file and logs other
        // read or YAML errors; here every failure is silent.
        try (Reader r = Files.newBufferedReader(file.toPath(), UTF_8)) {
            if (new Yaml().load(r) instanceof Map<?, ?> m) {
                c.data.putAll(strings(m));
            }
        } catch (IOException | RuntimeException e) {
            // stays empty
        }
        return c;
    }

    private static Map<String, Object> strings(Map<?, ?> map) {
        Map<String, Object> out = new LinkedHashMap<>();
        map.forEach((k, v) -> out.put(String.valueOf(k), v instanceof Map<?, ?> m ? strings(m) : v));
        return out;
    }

    /** Writes the header as '# ' lines, then block-style YAML. */
    @Override
    public void save(File file) throws IOException {
        file.getAbsoluteFile().getParentFile().mkdirs();
        DumperOptions o = new DumperOptions();
        o.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try (Writer w = Files.newBufferedWriter(file.toPath(), UTF_8)) {
            if (options.header != null) {
                for (String line : options.header.split("\n")) {
                    w.write("# " + line + "\n");
                }
            }
            w.write(data.isEmpty() ? "" : new Yaml(o).dump(data));
        }
    }

    /** Adds a default value. */
    public void addDefault(String path, Object value) {
        // In Bukkit, get on an unset path falls back to these defaults; here get never reads them,
        // so a default is visible only once copied into the data.
        defaults.set(path, value);
        if (options.copy) {
            copyDefaults();
        }
    }

    void copyDefaults() {
        for (String key : defaults.getKeys(true)) {
            if (!(defaults.get(key) instanceof Map) && !isSet(key)) {
                set(key, defaults.get(key));
            }
        }
    }

    /** The options. */
    public YamlConfigurationOptions options() { return options; }
}
