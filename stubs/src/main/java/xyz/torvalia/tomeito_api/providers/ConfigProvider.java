/* Stand-in for the maker's library (not served by any registry): only the members JoinChecker calls. */
package xyz.torvalia.tomeito_api.providers;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * A YAML file, made with its folders when missing. Dotted paths such as db.yt.host are nested
 * sections. The file is read again whenever it changed on disk since it was last read or saved.
 */
public class ConfigProvider {
    private final File file;
    private Map<String, Object> root = new LinkedHashMap<>();
    private long loadedAt = -1;

    public ConfigProvider(String path) {
        file = new File(path);
        try {
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private synchronized Map<String, Object> root() {
        if (file.lastModified() != loadedAt) {
            try (FileReader reader = new FileReader(file, StandardCharsets.UTF_8)) {
                Object data = new Yaml().load(reader);
                root = data instanceof Map ? (Map<String, Object>) data : new LinkedHashMap<>();
                loadedAt = file.lastModified();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return root;
    }

    @SuppressWarnings("unchecked")
    private Object get(String path) {
        Object node = root();
        for (String key : path.split("\\.")) {
            if (!(node instanceof Map)) return null;
            node = ((Map<String, Object>) node).get(key);
        }
        return node;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null ? def : value.toString();
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number n ? n.intValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean b ? b : def;
    }

    /** The list's items as strings; empty when missing. */
    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (get(path) instanceof Collection<?> c) c.forEach(o -> list.add(String.valueOf(o)));
        return list;
    }

    /** The section as a map, or null when missing. The flag is not used here. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getConfigSectionValue(String path, boolean deep) {
        return get(path) instanceof Map<?, ?> m ? (Map<String, Object>) m : null;
    }

    @SuppressWarnings("unchecked")
    public synchronized void set(String path, Object value) {
        Map<String, Object> node = root();
        String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(node.get(keys[i]) instanceof Map)) node.put(keys[i], new LinkedHashMap<String, Object>());
            node = (Map<String, Object>) node.get(keys[i]);
        }
        node.put(keys[keys.length - 1], plain(value));
    }

    /** Maps and lists of any class are written as plain YAML maps and lists. */
    private static Object plain(Object value) {
        if (value instanceof Map<?, ?> m) {
            Map<String, Object> copy = new LinkedHashMap<>();
            m.forEach((k, v) -> copy.put(String.valueOf(k), plain(v)));
            return copy;
        }
        if (value instanceof Collection<?> c) return new ArrayList<>(c.stream().map(ConfigProvider::plain).toList());
        return value;
    }

    public synchronized void save() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Map<String, Object> data = root();
        try (FileWriter writer = new FileWriter(file, StandardCharsets.UTF_8)) {
            new Yaml(options).dump(data, writer);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        loadedAt = file.lastModified();
    }
}
