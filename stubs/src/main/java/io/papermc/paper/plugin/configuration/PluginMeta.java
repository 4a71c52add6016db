// Stand-in for Paper's PluginMeta.
package io.papermc.paper.plugin.configuration;

import java.util.List;
import org.jetbrains.annotations.Nullable;

/** A plug-in's metadata. */
public interface PluginMeta {
    /** The name. */
    String getName();

    /** The version. */
    String getVersion();

    /** The log prefix, or null. */
    @Nullable String getLoggerPrefix();

    /** The authors. */
    List<String> getAuthors();
}
