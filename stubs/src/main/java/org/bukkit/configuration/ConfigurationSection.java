// Stand-in for Paper's ConfigurationSection.
package org.bukkit.configuration;

import java.util.*;

/** A view of a nested map; '.' separates path parts. */
@SuppressWarnings("unchecked")
public class ConfigurationSection {
    /** This section's data. */
    protected final Map<String, Object> data;
    private final String path;

    /** Stand-in: a section over this map at this path. */
    public ConfigurationSection(Map<String, Object> data, String path) {
        this.data = data;
        this.path = path;
    }

    /** A value, or null. */
    public Object get(String path) {
        Object o = data;
        for (String key : path.split("\\.")) {
            o = o instanceof Map<?, ?> m ? m.get(key) : null;
        }
        return o;
    }

    /** Whether it is set. */
    public boolean contains(String path) { return get(path) != null; }

    /** Whether it is set. */
    public boolean isSet(String path) { return get(path) != null; }

    /** Sets a value; null removes it. */
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> m = data;
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(m.get(keys[i]) instanceof Map)) {
                if (value == null) {
                    return;
                }
                m.put(keys[i], new LinkedHashMap<String, Object>());
            }
            m = (Map<String, Object>) m.get(keys[i]);
        }
        String last = keys[keys.length - 1];
        if (value == null) {
            m.remove(last);
        } else {
            m.put(last, value);
        }
    }

    /** A value as text, or null. */
    public String getString(String path) { return getString(path, null); }

    /** A value as text, or def. */
    public String getString(String path, String def) {
        Object o = get(path);
        return o == null || o instanceof Map ? def : o.toString();
    }

    /** A boolean, or def. */
    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }

    /** A number, or def. */
    public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }

    /** A number, or 0. */
    public int getInt(String path) { return getInt(path, 0); }

    /** Whether it is a list. */
    public boolean isList(String path) { return get(path) instanceof List; }

    /** A list as texts; empty when missing. */
    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        if (get(path) instanceof List<?> l) {
            for (Object o : l) {
                if (o != null) {
                    out.add(o.toString());
                }
            }
        }
        return out;
    }

    /** A sub-section, or null. */
    public ConfigurationSection getConfigurationSection(String path) {
        String full = this.path.isEmpty() ? path : this.path + "." + path;
        return get(path) instanceof Map<?, ?> m ? new ConfigurationSection((Map<String, Object>) m, full) : null;
    }

    /** The keys; with sub-keys as paths when deep. */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        data.forEach((k, v) -> {
            keys.add(k);
            if (deep && v instanceof Map) {
                getConfigurationSection(k).getKeys(true).forEach(s -> keys.add(k + "." + s));
            }
        });
        return keys;
    }
}
