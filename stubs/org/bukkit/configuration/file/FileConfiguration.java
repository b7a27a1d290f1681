// Stand-in of the Bukkit API's FileConfiguration: a YAML file's top-level keys over defaults.
package org.bukkit.configuration.file;

import java.util.Map;

public class FileConfiguration {
    private final Map<String, Object> values;
    private final Map<String, Object> defaults;

    public FileConfiguration(Map<String, Object> values, Map<String, Object> defaults) {
        this.values = values;
        this.defaults = defaults;
    }

    public FileConfiguration options() {
        return this;
    }

    public boolean copyDefaults() {
        return false;
    }

    public String getString(String path) {
        // A dotted path matches only a literal top-level key, unlike Bukkit.
        Object value = values != null && values.containsKey(path) ? values.get(path) : defaults.get(path);
        return value == null ? null : value.toString();
    }
}
