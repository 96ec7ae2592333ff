// Stand-in for Bukkit's org.bukkit.configuration.file.FileConfiguration (with YamlConfiguration's work):
// dotted paths over nested maps, defaults, and a YAML file through SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.Configuration;
import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration implements Configuration {
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final Map<String, Object> defaults = new LinkedHashMap<>();
    private final FileConfigurationOptions options = new FileConfigurationOptions();

    public FileConfigurationOptions options() {
        return options;
    }

    public void addDefault(String path, Object value) {
        put(defaults, path, value);
    }

    public void set(String path, Object value) {
        put(values, path, value);
    }

    /** The value at path, else its default, else null. */
    public Object get(String path) {
        Object value = find(values, path);
        return value != null ? value : find(defaults, path);
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    /** The section at path (its values, else its defaults), or null when there is none. */
    public ConfigurationSection getConfigurationSection(String path) {
        // Takes the values' section alone when there is one, without the defaults' keys that
        // Bukkit adds when copyDefaults is on.
        Object node = find(values, path) instanceof Map ? find(values, path) : find(defaults, path);
        if (!(node instanceof Map<?, ?> map)) {
            return null;
        }
        return deep -> {
            Set<String> keys = new LinkedHashSet<>();
            keys(map, "", deep, keys);
            return keys;
        };
    }

    private static void keys(Map<?, ?> map, String prefix, boolean deep, Set<String> keys) {
        for (Map.Entry<?, ?> e : map.entrySet()) {
            keys.add(prefix + e.getKey());
            if (deep && e.getValue() instanceof Map<?, ?> inner) {
                keys(inner, prefix + e.getKey() + ".", true, keys);
            }
        }
    }

    /** The list at path as strings; empty when there is none. */
    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (get(path) instanceof List<?> items) {
            // Turns every item into a string, and a null one into "null", unlike Bukkit, which
            // keeps only strings, numbers, booleans and characters.
            items.forEach(item -> list.add(String.valueOf(item)));
        }
        return list;
    }

    public void load(File file) throws IOException {
        values.clear();
        Object data = new Yaml().load(Files.readString(file.toPath(), StandardCharsets.UTF_8));
        // A file whose top is not a map leaves the values empty, unlike Bukkit, which throws
        // InvalidConfigurationException.
        if (data instanceof Map<?, ?> map) {
            copy(map, "");
        }
    }

    public void save(File file) throws IOException {
        Map<String, Object> out = new LinkedHashMap<>();
        if (options.copyDefaults()) {
            merge(out, defaults);
        }
        merge(out, values);
        DumperOptions style = new DumperOptions();
        style.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), new Yaml(style).dump(out), StandardCharsets.UTF_8);
    }

    private void copy(Map<?, ?> map, String prefix) {
        for (Map.Entry<?, ?> e : map.entrySet()) {
            // An empty map sets nothing, so its key is lost, unlike Bukkit, which keeps it as an
            // empty section.
            if (e.getValue() instanceof Map<?, ?> inner) {
                copy(inner, prefix + e.getKey() + ".");
            } else {
                set(prefix + e.getKey(), e.getValue());
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void merge(Map<String, Object> into, Map<String, Object> from) {
        for (Map.Entry<String, Object> e : from.entrySet()) {
            if (e.getValue() instanceof Map && into.get(e.getKey()) instanceof Map) {
                merge((Map<String, Object>) into.get(e.getKey()), (Map<String, Object>) e.getValue());
            } else if (e.getValue() instanceof Map) {
                Map<String, Object> inner = new LinkedHashMap<>();
                merge(inner, (Map<String, Object>) e.getValue());
                into.put(e.getKey(), inner);
            } else {
                into.put(e.getKey(), e.getValue());
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void put(Map<String, Object> root, String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> map = root;
        for (int i = 0; i < keys.length - 1; i++) {
            Object next = map.get(keys[i]);
            if (!(next instanceof Map)) {
                next = new LinkedHashMap<String, Object>();
                map.put(keys[i], next);
            }
            map = (Map<String, Object>) next;
        }
        if (value == null) {
            map.remove(keys[keys.length - 1]);
        } else {
            map.put(keys[keys.length - 1], value);
        }
    }

    private static Object find(Map<String, Object> root, String path) {
        Object node = root;
        for (String key : path.split("\\.")) {
            if (!(node instanceof Map<?, ?> map)) {
                return null;
            }
            node = map.get(key);
        }
        return node;
    }
}
