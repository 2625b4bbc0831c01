// Stand-in for the Bukkit API (README.md): only the members that PlayerShop and the stand-in server call.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.configuration.serialization.ConfigurationSerializable;

/** Display name and lore; getItemMeta and setItemMeta hand copies in and out. */
public class ItemMeta implements ConfigurationSerializable, Cloneable {
    private String displayName;
    private List<String> lore;

    public boolean hasDisplayName() { return displayName != null; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String name) { displayName = name; }
    public boolean hasLore() { return lore != null; }
    public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }
    public void setLore(List<String> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }

    public boolean isEmpty() { return displayName == null && lore == null; }

    @Override
    public ItemMeta clone() {
        ItemMeta m = new ItemMeta();
        m.displayName = displayName;
        m.setLore(lore);
        return m;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemMeta && Objects.equals(displayName, ((ItemMeta) o).displayName)
                && Objects.equals(lore, ((ItemMeta) o).lore);
    }

    @Override
    public int hashCode() { return Objects.hash(displayName, lore); }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("meta-type", "UNSPECIFIC");
        if (displayName != null) map.put("display-name", displayName);
        if (lore != null) map.put("lore", lore);
        return map;
    }

    @SuppressWarnings("unchecked")
    public static ItemMeta deserialize(Map<String, Object> map) {
        // Bukkit's ItemMeta is an interface with no public constructor, so metas come from the
        // item factory; this stub builds, clones and deserializes plain instances directly.
        ItemMeta m = new ItemMeta();
        m.displayName = (String) map.get("display-name");
        m.setLore((List<String>) map.get("lore"));
        return m;
    }

    @Override
    public String toString() { return "{name=" + displayName + ", lore=" + lore + "}"; }
}
