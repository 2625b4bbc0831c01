// Stand-in for the CrazyAdvancements API (README.md): only the members that PlayerShop and the stand-in server call.
package eu.endercentral.crazy_advancements.manager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import eu.endercentral.crazy_advancements.Advancement;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Players, advancements and their criteria progress. Progress is saved to and loaded from one
 * file a player, under the folder given; a player who is offline has a change written there.
 */
public class AdvancementManager {
    private final File folder;
    private final ArrayList<Player> players = new ArrayList<>();
    private final ArrayList<Advancement> advancements = new ArrayList<>();

    public AdvancementManager(File folder) { this.folder = folder; }

    public ArrayList<Player> getPlayers() { return players; }
    public ArrayList<Advancement> getAdvancements() { return advancements; }
    public void addPlayer(Player player) { players.add(player); }
    public void addAdvancement(Advancement... adv) { advancements.addAll(Arrays.asList(adv)); }

    public void grantAdvancement(Player player, Advancement adv) { setCriteriaProgress(player, adv, adv.getCriteria()); }
    public int getCriteriaProgress(Player player, Advancement adv) { return adv.getProgress(player.getUniqueId()); }
    public int getCriteriaProgress(UUID uuid, Advancement adv) { return adv.getProgress(uuid); }
    public void setCriteriaProgress(Player player, Advancement adv, int progress) { adv.setProgress(player.getUniqueId(), progress); }

    public void setCriteriaProgress(UUID uuid, Advancement adv, int progress) {
        adv.setProgress(uuid, progress);
        if (Bukkit.getPlayer(uuid) == null) {
            YamlConfiguration saved = YamlConfiguration.loadConfiguration(file(uuid));
            saved.set(adv.getName().toString(), progress);
            save(saved, uuid);
        }
    }

    /** Saves the progress of this manager's advancements in the namespace. */
    public void saveProgress(Player player, String namespace) {
        YamlConfiguration saved = YamlConfiguration.loadConfiguration(file(player.getUniqueId()));
        for (Advancement adv : advancements) {
            if (adv.getName().getNamespace().equals(namespace)) {
                saved.set(adv.getName().toString(), adv.getProgress(player.getUniqueId()));
            }
        }
        save(saved, player.getUniqueId());
    }

    /** Sets the saved progress of the advancements given; those never saved keep theirs. */
    public void loadProgress(Player player, Advancement... adv) {
        YamlConfiguration saved = YamlConfiguration.loadConfiguration(file(player.getUniqueId()));
        for (Advancement a : adv) {
            if (saved.contains(a.getName().toString())) a.setProgress(player.getUniqueId(), saved.getInt(a.getName().toString()));
        }
    }

    private File file(UUID uuid) { return new File(folder, uuid + ".yml"); }

    private void save(YamlConfiguration saved, UUID uuid) {
        try {
            saved.save(file(uuid));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot save advancement progress", e);
        }
    }
}
