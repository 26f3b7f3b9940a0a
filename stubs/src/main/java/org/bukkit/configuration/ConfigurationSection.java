// Stand-in for the Paper API, written from RallaTra's calls: values in nested maps, read by dotted paths.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {

    protected final Map<String, Object> map;

    public ConfigurationSection(Map<String, Object> map) { this.map = map; }

    /**
     * Unlike Bukkit's MemorySection, no default values stand behind a missing path, so getters
     * return their def argument (0.0 for getDouble(path)), and an empty path does not return this
     * section.
     */
    private Object get(String path) {
        Object node = map;
        for (String key : path.split("\\.")) {
            if (!(node instanceof Map<?, ?> m)) return null;
            node = m.get(key);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> node = map;
        for (int i = 0; i < keys.length - 1; i++) {
            Object child = node.get(keys[i]);
            if (!(child instanceof Map)) node.put(keys[i], child = new LinkedHashMap<String, Object>());
            node = (Map<String, Object>) child;
        }
        if (value == null) node.remove(keys[keys.length - 1]);
        else node.put(keys[keys.length - 1], value);
    }

    public String getString(String path, String def) {
        Object v = get(path);
        return v == null ? def : v.toString();
    }

    public int getInt(String path, int def)          { return get(path) instanceof Number n ? n.intValue() : def; }
    public long getLong(String path, long def)       { return get(path) instanceof Number n ? n.longValue() : def; }
    public double getDouble(String path)             { return getDouble(path, 0.0); }
    public double getDouble(String path, double def) { return get(path) instanceof Number n ? n.doubleValue() : def; }
    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }

    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof Map<?, ?> m ? new ConfigurationSection((Map<String, Object>) m) : null;
    }

    /** The keys of this level; the stand-in does not list deep keys. */
    public Set<String> getKeys(boolean deep) { return map.keySet(); }
}
