// Stand-in for the Bukkit API (README.md): only the members that PlayerShop and the stand-in server call.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** What plugin.yml says: name, version, main class, depend, softdepend, commands, permissions. */
public final class PluginDescriptionFile {
    private final Map<String, Object> yaml;

    public PluginDescriptionFile(InputStream stream) {
        Map<String, Object> map = new Yaml().load(stream);
        this.yaml = map;
    }

    public PluginDescriptionFile(String name, String version, String mainClass) {
        yaml = new java.util.HashMap<>();
        yaml.put("name", name);
        yaml.put("version", version);
        yaml.put("main", mainClass);
    }

    /**
     * A missing name, version or main gives the text "null" in this stub, unlike Bukkit, which
     * rejects a plugin.yml lacking any of them when loading it.
     */
    public String getName() { return String.valueOf(yaml.get("name")); }
    public String getVersion() { return String.valueOf(yaml.get("version")); }
    public String getMain() { return String.valueOf(yaml.get("main")); }
    public List<String> getDepend() { return list("depend"); }
    public List<String> getSoftDepend() { return list("softdepend"); }

    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        Object c = yaml.get("commands");
        return c == null ? Collections.emptyMap() : (Map<String, Map<String, Object>>) c;
    }

    /** Each permission's settings, as "default". */
    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getPermissions() {
        Object p = yaml.get("permissions");
        return p == null ? Collections.emptyMap() : (Map<String, Map<String, Object>>) p;
    }

    @SuppressWarnings("unchecked")
    private List<String> list(String key) {
        Object v = yaml.get(key);
        return v == null ? Collections.emptyList() : (List<String>) v;
    }
}
