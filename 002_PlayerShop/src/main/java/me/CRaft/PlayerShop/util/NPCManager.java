/*
 * Creates, removes and checks Citizens shop NPCs for players, recording each NPC's id under NPC.ID
 * in the player's shop configuration loaded through shopFile. The registry is fetched once, when
 * the object is built, and only if the Citizens plugin is loaded. createShopNPC and hasNPC test
 * the same key that removeShopNPC clears.
 */
package me.CRaft.PlayerShop.util;

import java.util.UUID;

import me.CRaft.PlayerShop.File.shopFile;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.npc.NPC;
import net.citizensnpcs.api.npc.NPCRegistry;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class NPCManager {

    /**
     * Evaluated when the object is built, so this stays null when Citizens is not loaded.
     */
    private NPCRegistry registry = hasCitizens() ? CitizensAPI.getNPCRegistry() : null;
    private Plugin main = Bukkit.getPluginManager().getPlugin("PlayerShop");

    public boolean hasCitizens() {
        if (Bukkit.getPluginManager().getPlugin("Citizens") == null)
            return false;
        else
            return true;
    }

    public void createShopNPC(Player p) {
        shopFile sF = new shopFile();
        FileConfiguration c = sF.getShop(p.getUniqueId());
        // A shop file that does not exist yet is saved right away, before the NPC check.
        if (!sF.isExist())
            sF.saveShop();

        // Any stored id means the player already owns an NPC, so no second one is made.
        if(c.get("NPC.ID") != null) {
            p.sendMessage("§f[§4Player§6Shop§f] §4You already have a shop NPC!");
            return;
        }
        // The &2 code is translated, so the name starts with the colour code that NPCListener
        // strips when it recovers the owner's name.
        NPC npc = registry.createNPC(EntityType.PLAYER, ChatColor.translateAlternateColorCodes('&', "&2" + p.getName() + "'s shop"));
        npc.spawn(p.getLocation());
        npc.setProtected(true);
        // The trait is what lets NPCListener recognise this NPC as a shop.
        npc.addTrait(ShopTrait.class);

        c.set("NPC.ID", npc.getId());
        sF.saveShop();

        // The price here is only reported, read from the npc_price setting.
        p.sendMessage("§f[§4Player§6Shop§f] §2You create a shop NPC for $"+main.getConfig().getInt("npc_price")+"!");
    }

    public void removeShopNPC(UUID p) {
        shopFile sF = new shopFile();
        FileConfiguration c = sF.getShop(p);
        NPC npc = registry.getById(c.getInt("NPC.ID"));

        registry.deregister(npc);

        // Clearing the whole NPC section removes NPC.ID, which hasNPC and createShopNPC test.
        c.set("NPC", null);
        sF.saveShop();
    }

    public boolean hasNPC(Player p) {
        shopFile sF = new shopFile();
        FileConfiguration c = sF.getShop(p.getUniqueId());
        if(c.get("NPC.ID") == null)
            return false;
        else
            return true;
    }
}
