// Stand-in for Paper's YamlConfigurationOptions.
package org.bukkit.configuration.file;

/** Options of a YAML configuration. */
public class YamlConfigurationOptions {
    private final YamlConfiguration config;
    String header;
    boolean copy;

    YamlConfigurationOptions(YamlConfiguration config) { this.config = config; }

    /** Sets the header comment. */
    public YamlConfigurationOptions header(String header) {
        this.header = header;
        return this;
    }

    /** When true, copies missing defaults into the data. */
    public YamlConfigurationOptions copyDefaults(boolean copy) {
        this.copy = copy;
        if (copy) {
            config.copyDefaults();
        }
        return this;
    }
}
