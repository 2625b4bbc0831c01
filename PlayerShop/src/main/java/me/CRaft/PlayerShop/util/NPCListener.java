/*
 * Opens a player's shop when someone right-clicks an NPC that carries ShopTrait, finding the
 * seller from the NPC's display name.
 */
package me.CRaft.PlayerShop.util;

import me.CRaft.PlayerShop.PlayerShop;
import me.CRaft.PlayerShop.func.Shop.ShopFunc;

import net.citizensnpcs.api.event.NPCRightClickEvent;
import net.citizensnpcs.api.npc.NPC;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class NPCListener implements Listener {

    PlayerShop main;

    public NPCListener(PlayerShop main) {
        this.main = main;
    }

    @EventHandler()
    public void onRightClickOnNPC(NPCRightClickEvent e) {
        NPC npc = e.getNPC();
        Player p = e.getClicker();
        if(npc.hasTrait(ShopTrait.class)){
            // For "§2Steve's shop", splitting on 's keeps "§2Steve", and removing the colour code
            // leaves "Steve".
            String sellerName = npc.getName().split("'s")[0].replaceAll("§2","");
            ShopFunc shopFunc = new ShopFunc(main);
            // The seller is looked up by name, giving the UUID whose shop is opened.
            shopFunc.openShop(p, Bukkit.getOfflinePlayer(sellerName).getUniqueId());
        }
    }
}
