/*
 * Keeps per-player progress in step with joins and quits through main.manager. On join, after a
 * 5-tick delay, it adds the player to the manager's list if absent, loads progress against
 * advancementsUtil.advancementsArray and then updates criteria, in that order; on quit, after 2
 * ticks, it saves progress under the name "playershop".
 */
package me.CRaft.PlayerShop;

import me.CRaft.PlayerShop.util.AdvancementsUtil;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class AdvancementListener implements Listener {

    PlayerShop main;
    AdvancementsUtil advancementsUtil;


    public AdvancementListener(PlayerShop main, AdvancementsUtil advancementsUtil) {
        this.main = main;
        this.advancementsUtil = advancementsUtil;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent e) {
        Player p = e.getPlayer();

        // The contains check keeps a rejoining player from being added to the list a second time
        // before progress is loaded.
        new BukkitRunnable() {
            @Override
            public void run() {
                if(!main.manager.getPlayers().contains(p)) {
                    main.manager.addPlayer(p);
                }

                main.manager.loadProgress(p, advancementsUtil.advancementsArray);

                advancementsUtil.updateCriterias(p);
            }
        }.runTaskLater(main, 5);
    }

    @EventHandler
    public void onPlayerLeave(PlayerQuitEvent e) {
        Player p = e.getPlayer();

        new BukkitRunnable() {
            @Override
            public void run() {
                main.manager.saveProgress(p, "playershop");
            }
        }.runTaskLater(main, 2);
    }
}
