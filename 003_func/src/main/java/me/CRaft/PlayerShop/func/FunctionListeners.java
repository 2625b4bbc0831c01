/*
 * Routes clicks in two plugin menus and delivers queued items when a player joins. A click on a
 * listing in the trades menu's top inventory reads the trade ID from the item's lore and passes it
 * to the inherited trade method. A click on a chest in the shops menu opens that owner's shop
 * through ShopFunc, using the item's display name as the owner's name. On join, items queued under
 * the player's name in tradeQueue are added to the inventory, and the queue is saved.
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

public class FunctionListeners extends TradeOld implements Listener {

    public FunctionListeners(PlayerShop main) {
        super(main);
    }

    @EventHandler
    public void onInvClickEvent(final InventoryClickEvent e) {
        final ItemStack item = e.getCurrentItem();
        final Player p = (Player) e.getWhoClicked();
        if(e.getCurrentItem()==null) {
            return;
        }
        if(e.getView().getTitle().equalsIgnoreCase("§6Trades")){
            // Clicks on items without meta, or outside the top inventory, fall through without
            // cancelling the event, so the player's own inventory behaves normally.
            if(item.getItemMeta()==null || !item.hasItemMeta() || e.getClickedInventory() != e.getView().getTopInventory()){

            } else{

            final ItemMeta meta = item.getItemMeta();
            final List<String> Lore = meta.getLore();
            // the trade ID is the second word of the first lore line
            final long ID = Long.parseLong(Lore.get(0).split(" ")[1]);
            trade(p, ID);
            e.setCancelled(true);
            p.closeInventory();
            }
        } else
            if (e.getView().getTitle().equals("§6Shops (TOP18 by Popularity)")) {
                final ShopFunc shop = new ShopFunc(main);
                if (item.getType() == Material.CHEST && item.hasItemMeta()) {
                    final ItemMeta meta = item.getItemMeta();
                    p.closeInventory();
                    e.setCancelled(true);
                    // Removing the '§6' prefix leaves the owner's name, which is looked up as an
                    // offline player to get the UUID that openShop takes.
                    shop.openShop(p,Bukkit.getOfflinePlayer(meta.getDisplayName().replaceAll("§6",  "")).getUniqueId());
                }
            }
    }
    @EventHandler
    public void onPlayerJoinEvent(PlayerJoinEvent e){
        final tradeQueue q = new tradeQueue();
        System.out.println("aaaa");
        // Queued items are kept under the player's name, not their UUID; a missing entry means
        // there is nothing to deliver.
        if(q.queue.getList(e.getPlayer().getName())!=null) {
            @SuppressWarnings("unchecked")
            List<ItemStack> items = (List<ItemStack>) q.queue.getList(e.getPlayer().getName());
            final List<ItemStack> left = new ArrayList<>();
            for(ItemStack item:items) {
                // addItem returns the stacks that did not fit, keyed by index, and their values
                // are collected as leftovers.
                left.addAll(e.getPlayer().getInventory().addItem(item).values());
                System.out.println("bbbb");
            }
            // Only the items that did not fit stay queued, so the handed out ones are not given
            // again on the next join.
            q.queue.set(e.getPlayer().getName(),left.isEmpty() ? null : left);
            q.saveQueues();
        }
    }
}
