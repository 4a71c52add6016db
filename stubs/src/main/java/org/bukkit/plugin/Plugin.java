// Stand-in for Paper's Plugin.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

/** A plug-in. */
public interface Plugin {
    /** Its data folder. */
    File getDataFolder();

    /** Its plugin.yml. */
    PluginDescriptionFile getDescription();

    /** Its logger. */
    Logger getLogger();

    /** Whether it is enabled. */
    boolean isEnabled();
}
