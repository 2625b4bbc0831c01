/*
 * Shows one player's shop listings in a 54-slot chest menu and pages through them with nether star
 * buttons. The constructors load the seller's listings through Shop.getItems; openGUI fills the
 * first page, and nextPg and prevPg build a neighbouring page into nInv, starting from a listing
 * ID and reading the page number back out of the title. The inner GUIListener handles clicks in
 * any view whose title contains "'s shop". A star calls nextPg or prevPg and then opens nInv; any
 * other item is bought through the inherited ShopFunc.buyItem, using the ID parsed from its lore.
 */
package me.CRaft.PlayerShop.func.Shop;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.CRaft.PlayerShop.PlayerShop;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ShopGUI {

    Player p;
    OfflinePlayer oP;
    Inventory GUI;
    Shop pShop;
    ShopItem[] items;
    UUID uuid;

    public ShopGUI(Player p, UUID uuid){
        this.p = p;
        this.uuid = uuid;
        GUI = Bukkit.createInventory(null, 54, String.format("§6%s's shop", Bukkit.getOfflinePlayer(uuid).getName()));
        pShop = new Shop(Bukkit.getOfflinePlayer(uuid));
        items = pShop.getItems();
    }

    /**
     * Same setup as the Player constructor, but the viewer goes into oP rather than p.
     */
    public ShopGUI(OfflinePlayer p, UUID uuid){
        this.oP = p;
        this.uuid = uuid;
        GUI = Bukkit.createInventory(null, 54, String.format("§6%s's shop", Bukkit.getOfflinePlayer(uuid).getName()));
        pShop = new Shop(Bukkit.getOfflinePlayer(uuid));
        items = pShop.getItems();
    }

    public ShopGUI() {}

    /**
     * count is the number of slots openGUI has filled; nInv holds the page last built by nextPg or
     * prevPg, for the listener to open.
     */
    int count = 0;
    Inventory nInv;
    public void openGUI() {
        count = 0;
        // Listings fill slots in array order until 53 are placed; the next listing is replaced by
        // a Next page star in the last slot. With 60 listings, 53 are shown plus the star; with
        // exactly 53 the loop ends and no star is added.
        for (int index = 0; index < items.length; index++) {
            ShopItem item = items[index];
            if (count != 53) {
                ItemStack is = item.getItemStack();
                ItemMeta itemMeta = is.getItemMeta();
                List<String> lores = new ArrayList<>();
                lores.add("§6ID: §2" + item.getID());
                lores.add("§6Price: §2" + item.getPrice());
                itemMeta.setLore(lores);
                is.setItemMeta(itemMeta);
                GUI.addItem(is);
                count++;
            } else {
                ItemStack nStar = new ItemStack(Material.NETHER_STAR);
                ItemMeta meta = nStar.getItemMeta();
                meta.setDisplayName("§2Next page!");
                nStar.setItemMeta(meta);
                GUI.addItem(nStar);
                break;
            }
        }
        p.openInventory(GUI);
    }
    public void nextPg(Inventory inv, String invName, String sellerName, long fromID) {
        GUI = inv;
        OfflinePlayer seller = Bukkit.getOfflinePlayer(sellerName);
        pShop = new Shop(seller);
        items = pShop.getItems();
        int slot = 0;
        if (invName.contains("Page:")) {
            // For example "§6Bob's shop (Page: 2)" splits on ": " to "2)", which becomes 2, so the
            // new title ends "(Page: 3)"; a title without a page becomes page 2.
            int pgNum = Integer.parseInt(invName.split(": ")[1].replace(")", ""));
            nInv = Bukkit.createInventory(null, 54, invName.split(" \\(")[0] + " (Page: " + (pgNum+1) + ")");
        } else {
            nInv = Bukkit.createInventory(null, 54, invName + " (Page: 2)");
        }
        ItemStack nStar = new ItemStack(Material.NETHER_STAR);
        ItemMeta meta = nStar.getItemMeta();
        meta.setDisplayName("§2Previous page!");
        nStar.setItemMeta(meta);
        // Slot 45 holds the Previous page star, so addItem skips it when filling the first empty
        // slot.
        nInv.setItem(45, nStar);
        for (int index = 0; index < items.length; index++) {
            ShopItem item = items[index];
            if (item.getID() >= fromID) {
                // slot follows the slots addItem fills, stepping over the star at 45; at 53 the
                // last slot gets a Next page star and filling stops.
                if (slot == 45) {
                    slot++;
                } else if (slot == 53) {
                    nStar = new ItemStack(Material.NETHER_STAR);
                    meta = nStar.getItemMeta();
                    meta.setDisplayName("§2Next page!");
                    nStar.setItemMeta(meta);
                    nInv.addItem(nStar);
                    break;
                }
                ItemStack is = item.getItemStack();
                ItemMeta itemMeta = is.getItemMeta();
                List<String> lores = new ArrayList<>();
                lores.add("§6ID: §2" + item.getID());
                lores.add("§6Price: §2" + item.getPrice());
                itemMeta.setLore(lores);
                is.setItemMeta(itemMeta);
                nInv.addItem(is);
                slot++;
            }
        }
    }
    /**
     * Walks the listings backwards, taking those with ID ≤ fromID, and fills from slot 53 down.
     * Going back to page 2 gives the plain title with no Previous star; from page n it gives page
     * n − 1 with the star at 45.
     */
    public void prevPg(Inventory inv, String invName, String sellerName, long fromID) {
        GUI = inv;
        OfflinePlayer seller = Bukkit.getOfflinePlayer(sellerName);
        pShop = new Shop(seller);
        items = pShop.getItems();
        int slot = 53;
        boolean hasPrevButton = false;
        if (invName.contains(" (Page: 2)")) {
            nInv = Bukkit.createInventory(null, 54, invName.split(" \\(")[0]);
        } else if (invName.contains("Page:")){
            int pgNum = Integer.parseInt(invName.split(": ")[1].replace(")", ""));
            nInv = Bukkit.createInventory(null, 54, invName.split(" \\(")[0] + " (Page: " + (pgNum-1) + ")");
            ItemStack nStar = new ItemStack(Material.NETHER_STAR);
            ItemMeta meta = nStar.getItemMeta();
            meta.setDisplayName("§2Previous page!");
            nStar.setItemMeta(meta);
            nInv.setItem(45, nStar);
            hasPrevButton = true;
        }
        for (int index = items.length - 1; index >= 0; index--) {
            ShopItem item = items[index];
            if (item.getID() <= fromID) {
                // Steps over slot 45 only when a Previous star occupies it.
                if (hasPrevButton && slot == 45) {
                    slot--;
                }
                // The first position, slot 53, gets a Next page star, since a later page exists.
                if (slot == 53) {
                    ItemStack nStar = new ItemStack(Material.NETHER_STAR);
                    ItemMeta meta = nStar.getItemMeta();
                    meta.setDisplayName("§2Next page!");
                    nStar.setItemMeta(meta);
                    nInv.setItem(slot, nStar);
                    slot--;
                }
                if (slot < 0) break;
                ItemStack is = item.getItemStack();
                ItemMeta itemMeta = is.getItemMeta();
                List<String> lores = new ArrayList<>();
                lores.add("§6ID: §2" + item.getID());
                lores.add("§6Price: §2" + item.getPrice());
                itemMeta.setLore(lores);
                is.setItemMeta(itemMeta);
                nInv.setItem(slot, is);
                slot--;
            }
        }
    }
    /**
     * Extends ShopFunc to reuse buyItem; as an inner class, each listener belongs to a ShopGUI
     * whose nInv it fills and opens.
     */
    public class GUIListener extends ShopFunc implements Listener {

        public GUIListener(PlayerShop main) {
            super(main);
        }

        @EventHandler
        public void onInvClickEvent(InventoryClickEvent e) {
            Player p = (Player) e.getWhoClicked();
            Inventory inv = e.getInventory();
            ItemStack item = e.getCurrentItem();
            if (e.getCurrentItem() == null) return;
            // Reacts only to clicks in the view's top inventory, on a real item carrying meta, in
            // a view titled like a shop.
            if (e.getView().getTitle().contains("'s shop") && e.getClickedInventory() == inv && item.getType() != Material.AIR && item.hasItemMeta()) {
                if (item.getType() == Material.NETHER_STAR && item.getItemMeta().getDisplayName().equals("§2Next page!")) {
                    // The seller is the title text before the first apostrophe with §6 removed,
                    // e.g. "§6Bob's shop (Page: 2)" gives "Bob".
                    String sellerName = e.getView().getTitle().split("'")[0].replaceAll("§6", "");
                    // The next page starts just after the ID in slot 52's lore, the last listing
                    // before the star in slot 53.
                    long lID = Long.parseLong(inv.getItem(52).getItemMeta().getLore().get(0).split(" ")[1].replaceAll("§2", ""));
                    e.setCancelled(true);
                    nextPg(inv, e.getView().getTitle(),  sellerName, lID + 1);
                    // Cancelling keeps the star in place; nextPg has just built nInv, which is
                    // opened after the old view closes.
                    p.closeInventory();
                    p.openInventory(nInv);
                } else if (item.getType() == Material.NETHER_STAR && item.getItemMeta().getDisplayName().contains("§2Previous page!")) {
                    String sellerName = e.getView().getTitle().split("'")[0].replaceAll("§6", "");
                    e.setCancelled(true);
                    // The previous page starts just below the ID of the listing in slot 0.
                    long lID = Long.parseLong(e.getClickedInventory().getItem(0).getItemMeta().getLore().get(0).split(" ")[1].replaceAll("§2", ""));
                    prevPg(inv, e.getView().getTitle(),  sellerName, lID-1);
                    p.closeInventory();
                    p.openInventory(nInv);
                } else {
                    String sellerName = e.getView().getTitle().split("'")[0].replaceAll("§6", "");
                    List<String> Lore = item.getItemMeta().getLore();
                    long ID = Long.parseLong(Lore.get(0).split(" ")[1].replaceAll("§2", ""));
                    e.setCancelled(true);
                    p.closeInventory();
                    buyItem(p, sellerName, ID);
                }
            }
        }

    }

}
