// Stand-in for Paper's FileConfiguration.
package org.bukkit.configuration.file;

import java.io.*;
import java.util.LinkedHashMap;
import org.bukkit.configuration.ConfigurationSection;

/** A configuration kept in a file. */
public abstract class FileConfiguration extends ConfigurationSection {
    protected FileConfiguration() { super(new LinkedHashMap<>(), ""); }

    /** Writes it to a file. */
    public abstract void save(File file) throws IOException;
}
