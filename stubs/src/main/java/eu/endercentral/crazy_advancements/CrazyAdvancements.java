// Stand-in for the CrazyAdvancements plug-in (README.md): makes advancement managers and lists progress for the server.
package eu.endercentral.crazy_advancements;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import eu.endercentral.crazy_advancements.manager.AdvancementManager;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class CrazyAdvancements extends JavaPlugin {
    private static CrazyAdvancements instance;
    private static final List<AdvancementManager> managers = new ArrayList<>();
    private static final Map<UUID, NameKey> activeTabs = new HashMap<>();

    @Override
    public void onEnable() {
        instance = this;
        managers.clear();
        activeTabs.clear();
    }

    /** A manager whose progress files lie in this plug-in's data folder. */
    public static AdvancementManager getNewAdvancementManager() {
        AdvancementManager manager = new AdvancementManager(new File(instance.getDataFolder(), "progress"));
        managers.add(manager);
        return manager;
    }

    public static void setActiveTab(Player player, NameKey tab) { activeTabs.put(player.getUniqueId(), tab); }

    /** One line an advancement of every manager: name, title, progress, and whether it is granted. */
    public static List<String> describe(Player player) {
        List<String> lines = new ArrayList<>();
        for (AdvancementManager m : managers) {
            for (Advancement a : m.getAdvancements()) {
                lines.add(a.getName() + " \"" + a.getDisplay().getTitle() + "\" " + a.getProgress(player.getUniqueId())
                        + "/" + a.getCriteria() + (a.isGranted(player) ? " granted" : ""));
            }
        }
        return lines;
    }
}
