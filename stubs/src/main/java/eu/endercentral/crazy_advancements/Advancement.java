// Stand-in for the CrazyAdvancements API (README.md): only the members that PlayerShop and the stand-in server call.
package eu.endercentral.crazy_advancements;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;

/** Granted to a player once their criteria progress reaches the criteria count (1 unless set). */
public class Advancement {
    private final Advancement parent;
    private final NameKey name;
    private final AdvancementDisplay display;
    private final Map<UUID, Integer> progress = new HashMap<>();
    private int criteria = 1;

    public Advancement(Advancement parent, NameKey name, AdvancementDisplay display) {
        this.parent = parent;
        this.name = name;
        this.display = display;
    }

    public NameKey getName() { return name; }
    public AdvancementDisplay getDisplay() { return display; }
    public int getCriteria() { return criteria; }
    public void setCriteria(int criteria) { this.criteria = criteria; }
    public int getProgress(UUID player) { return progress.getOrDefault(player, 0); }
    public void setProgress(UUID player, int value) { progress.put(player, value); }
    public boolean isGranted(Player player) { return getProgress(player.getUniqueId()) >= criteria; }
}
