/*
 * Keeps one Citizens NPC per player shop and records its id under "NPC.ID" in that player's shop
 * file. createShopNPC spawns a protected player-type NPC with ShopTrait at the player's location
 * and stores its id. removeShopNPC deregisters that NPC and clears the whole NPC section. hasNPC
 * only checks whether the id key is present.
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

    private NPCRegistry registry;
    private Plugin main;

    /**
     * The Citizens registry is looked up here when Citizens is present; hasCitizens tells.
     */
    public NPCManager() {
        // The registry is set only when Citizens is installed.
        if (hasCitizens()) registry = CitizensAPI.getNPCRegistry();
        this.main = Bukkit.getPluginManager().getPlugin("PlayerShop");
    }

    public boolean hasCitizens() {
        if (Bukkit.getPluginManager().getPlugin("Citizens") == null) {
            return false;
        }
        return true;
    }

    public void createShopNPC(Player p) {
        shopFile sF = new shopFile();
        FileConfiguration c = sF.getShop(p.getUniqueId());
        // A player with no shop file yet gets one written before the NPC check.
        if (!sF.isExist() == true) {
            sF.saveShop();
        }
        // A stored id counts as already owning an NPC, so nothing is spawned.
        if (c.get("NPC.ID") != null) {
            p.sendMessage("§f[§4Player§6Shop§f] §4You already have a shop NPC!");
        } else {
            NPC npc = registry.createNPC(EntityType.PLAYER, ChatColor.translateAlternateColorCodes('&', "&2" + p.getName() + "'s shop"));
            npc.spawn(p.getLocation());
            npc.setProtected(true);
            npc.addTrait(ShopTrait.class);

            c.set("NPC.ID", npc.getId());
            sF.saveShop();
            // The price shown comes from npc_price in the plugin config; getInt gives 0 when the
            // key is unset.
            p.sendMessage("§f[§4Player§6Shop§f] §2You create a shop NPC for $" + main.getConfig().getInt("npc_price") + "!");
        }
    }

    public void removeShopNPC(UUID p) {
        shopFile sF = new shopFile();
        FileConfiguration c = sF.getShop(p);
        NPC npc = registry.getById(c.getInt("NPC.ID"));
        registry.deregister(npc);
        // Nulling "NPC" removes the ID key too, so hasNPC returns false afterwards.
        c.set("NPC", null);
        sF.saveShop();
    }

    public boolean hasNPC(Player p) {
        shopFile sF = new shopFile();
        FileConfiguration c = sF.getShop(p.getUniqueId());
        if (c.get("NPC.ID") == null) return false;
        else return true;
    }
}
