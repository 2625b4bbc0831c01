/*
 * Handles clicks in two menus and delivers queued items when a player joins. In the trades menu, a
 * click on a top-inventory item reads a trade ID from its lore and passes it to the inherited
 * trade method. In the shops menu, a click on a chest opens the shop of the player named on it. On
 * join, items waiting for the player move into their inventory from either the MySQL queue or the
 * file queue, chosen by the mysql.use setting read at that moment; whatever does not fit stays
 * queued.
 */
package me.CRaft.PlayerShop.func;

import java.util.ArrayList;
import java.util.List;

import me.CRaft.PlayerShop.File.tradeQueue;
import me.CRaft.PlayerShop.PlayerShop;
import me.CRaft.PlayerShop.func.Shop.ShopFunc;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * The sql flag and db handle used here are inherited, and the flag is reloaded from config on each
 * join.
 */
public class FunctionListeners extends TradeOld implements Listener  {

    public FunctionListeners(PlayerShop main) {
        super(main);
    }

    @EventHandler
    public void onInvClickEvent(InventoryClickEvent e) {
        ItemStack item = e.getCurrentItem();
        Player p = (Player) e.getWhoClicked();
        if (e.getCurrentItem() == null) return;
        if(e.getView().getTitle().equalsIgnoreCase("§6Trades")) {
            if(item.getItemMeta() == null || !item.hasItemMeta() || e.getClickedInventory() != e.getView().getTopInventory()) {return;}
            ItemMeta meta = item.getItemMeta();
            List<String> Lore = meta.getLore();
            // The trade ID is the second space-separated word of the first lore line, parsed as a
            // long.
            long ID = Long.parseLong(Lore.get(0).split(" ")[1]);
            trade(p,ID);
            // Cancelling stops the menu item from being picked up, and the view closes after the
            // trade call.
            e.setCancelled(true);
            p.closeInventory();
        } else if (e.getView().getTitle().equals("§6Shops (TOP18 by Popularity)")) {
            ShopFunc shop = new ShopFunc(main);
            if(item.getType() == Material.CHEST && item.hasItemMeta()) {
                ItemMeta meta = item.getItemMeta();

                p.closeInventory();
                e.setCancelled(true);
                // The chest's display name, with the §6 color code removed, is taken as a player
                // name and resolved to a UUID through the offline player lookup.
                shop.openShop(p, Bukkit.getOfflinePlayer(meta.getDisplayName().replaceAll("§6","")).getUniqueId());
            }
        }
    }

    @EventHandler
    public void onPlayerJoinEvent(PlayerJoinEvent e) {
        sql = main.getConfig().getBoolean("mysql.use");
        if(sql) { // MySQL
            ItemStack[] items = db.getQueue(e.getPlayer().getUniqueId());
            for(ItemStack item : items) {
                // Each item is taken off the database queue as it is given; what does not fit
                // goes back on it.
                db.removeQueue(e.getPlayer().getUniqueId(),item);
                // addItem returns the stacks that did not fit, and each of them is queued again.
                for (ItemStack left : e.getPlayer().getInventory().addItem(item).values())
                    db.addQueue(e.getPlayer().getUniqueId(), left);
            }
            return;
        }
        // Without-MySQL
        tradeQueue q = new tradeQueue();
        // The file queue is keyed by player name, not UUID. The entry keeps only what did not
        // fit and is saved after every item has been added.
        if(q.queue.getList(e.getPlayer().getName()) != null) {
            List<ItemStack> items = (List<ItemStack>) q.queue.getList(e.getPlayer().getName());
            List<ItemStack> left = new ArrayList<>();
            for (ItemStack item: items) {
                left.addAll(e.getPlayer().getInventory().addItem(item).values());
            }
            // Setting null removes the entry, so a player whose items all fit has no queue left.
            q.queue.set(e.getPlayer().getName(),left.isEmpty() ? null : left);
            q.saveQueues();
        }
    }

}
