// Stand-in for the Bukkit API (README.md): only the members that PlayerShop and the stand-in server call.
package org.bukkit.configuration.file;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

/**
 * YAML through SnakeYAML. Item stacks and item meta are written as maps whose "==" key names
 * their type ("org.bukkit.inventory.ItemStack", "ItemMeta"), and read back into objects. Loading
 * adds to what the configuration already holds.
 */
public class YamlConfiguration extends FileConfiguration {
    private static final String ITEM = "org.bukkit.inventory.ItemStack";

    /** An empty configuration when the file is missing or unreadable. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            if (file.exists()) config.load(file);
        } catch (IOException | InvalidConfigurationException e) {
            Logger.getLogger("Minecraft").log(Level.SEVERE, "Cannot load " + file, e);
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.loadFromString(new BufferedReader(reader).lines().collect(Collectors.joining("\n")));
        } catch (InvalidConfigurationException e) {
            Logger.getLogger("Minecraft").log(Level.SEVERE, "Cannot load configuration from stream", e);
        }
        return config;
    }

    @Override
    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setIndent(2);
        Map<?, ?> values = (Map<?, ?>) toYaml(this);
        return values.isEmpty() ? "" : new Yaml(options).dump(values);
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        Object input;
        try {
            input = new Yaml().load(contents);
        } catch (YAMLException e) {
            throw new InvalidConfigurationException("Invalid YAML", e);
        }
        if (input == null) return;
        if (!(input instanceof Map)) throw new InvalidConfigurationException("Top level is not a map", null);
        fill(this, (Map<?, ?>) input);
    }

    private static void fill(ConfigurationSection section, Map<?, ?> values) {
        for (Map.Entry<?, ?> e : values.entrySet()) {
            Object value = fromYaml(e.getValue());
            if (value instanceof Map) {
                ConfigurationSection child = new ConfigurationSection();
                fill(child, (Map<?, ?>) value);
                value = child;
            }
            section.set(String.valueOf(e.getKey()), value);
        }
    }

    @SuppressWarnings("unchecked")
    private static Object fromYaml(Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) map.put(String.valueOf(e.getKey()), fromYaml(e.getValue()));
            // Only these two "==" tags are turned back into objects here; any other tagged map
            // stays a plain map, while Bukkit deserializes every class registered for
            // configuration serialization.
            if (ITEM.equals(map.get("=="))) return ItemStack.deserialize(map);
            if ("ItemMeta".equals(map.get("=="))) return ItemMeta.deserialize(map);
            return map;
        }
        if (value instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object o : (List<?>) value) out.add(fromYaml(o));
            return out;
        }
        return value;
    }

    private static Object toYaml(Object value) {
        Map<?, ?> in = value instanceof ConfigurationSection ? ((ConfigurationSection) value).getValues(false)
                : value instanceof ConfigurationSerializable ? ((ConfigurationSerializable) value).serialize()
                : value instanceof Map ? (Map<?, ?>) value : null;
        if (in != null) {
            Map<String, Object> out = new LinkedHashMap<>();
            // Every serializable that is not an item stack is tagged ItemMeta here, while Bukkit
            // writes each class's own registered alias.
            if (value instanceof ConfigurationSerializable) out.put("==", value instanceof ItemStack ? ITEM : "ItemMeta");
            for (Map.Entry<?, ?> e : in.entrySet()) out.put(String.valueOf(e.getKey()), toYaml(e.getValue()));
            return out;
        }
        if (value instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object o : (List<?>) value) out.add(toYaml(o));
            return out;
        }
        return value;
    }
}
