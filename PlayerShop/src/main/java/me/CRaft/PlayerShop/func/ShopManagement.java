/*
 * Builds the inventory menus through which a player edits their own shop listings, and applies
 * those edits. Most methods first read the mysql.use setting into the shared sql flag. They then
 * work either on the player's shop file, where each listing sits under its ID key with item and
 * price, or on the database through db. getPlayerShop shows every listing with its ID in the
 * display name, while itemManageMenu, selectItem and the selectors put the ID in their titles so
 * ManagementListener and selectAmount can read it back. Item and amount changes move matching
 * goods between the player's inventory and the listing, so the two stay balanced.
 */
package me.CRaft.PlayerShop.func;

import java.util.ArrayList;
import java.util.HashMap;

import me.CRaft.PlayerShop.File.shopFile;
import me.CRaft.PlayerShop.MySQL;
import me.CRaft.PlayerShop.PlayerShop;
import me.CRaft.PlayerShop.func.Shop.Shop;
import me.CRaft.PlayerShop.func.Shop.ShopFunc;
import me.CRaft.PlayerShop.func.Shop.ShopItem;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ShopManagement extends ShopFunc {

    MySQL db = new MySQL();
    /**
     * Mode flag shared by the methods here and by selectAmount; each method that needs it reloads
     * it from config first, so no method relies on a value set by an earlier call.
     */
    boolean sql;

    /**
     * Plugin instance, used to read the mysql.use setting from the config.
     */
    PlayerShop main;
    public ShopManagement(PlayerShop main) {
        super(main);
        this.main = main;
    }

    public void openGUI(Player p) {
        Inventory shop = getPlayerShop(p);
        p.openInventory(shop);
    }

    public Inventory getPlayerShop(Player p) {
        sql = main.getConfig().getBoolean("mysql.use");
        shopFile sf = new shopFile();
        FileConfiguration shop = sf.getShop(p.getUniqueId());
        // Check shop level and set max items
        int level = sql ? db.getShopLevel(p.getUniqueId()) : shop.getInt("level");
        int max_items = 0;
        // Levels 1 to 4 give 3 to 6 rows of 9 slots; any other level leaves max_items at 0.
        if(level == 1) {
            max_items = 27;
        } else if (level == 2) {
            max_items = 36;
        } else if (level == 3) {
            max_items = 45;
        } else if (level == 4) {
            max_items = 54;
        }

        // ManagementListener matches this title exactly to recognise clicks on this menu.
        Inventory shopList = Bukkit.createInventory(null, max_items, "§4Shop Management Menu");

        if(!sql) {
            // Top-level keys of the shop file are listing IDs, except level and items_on_sale;
            // keys with no stored item are skipped.
            for (String ID : shop.getConfigurationSection("").getKeys(false)) {
                if (!ID.equals("level") && !ID.equals("items_on_sale") && shop.getItemStack(ID + ".item") != null) {
                    // Copying the stored stack lets the name and lore be set without altering the
                    // config's own stack.
                    ItemStack item = new ItemStack(shop.getItemStack(ID + ".item"));
                    Integer price = shop.getInt(ID + ".price");
                    ItemMeta meta = item.getItemMeta();
                    ArrayList<String> Lore = new ArrayList<String>();
                    // ManagementListener reads the ID back as the second word of this name, so the
                    // name must keep the form "ID: <id> ...".
                    meta.setDisplayName("ID: " + ID + " §4(Click to modify this item)");
                    Lore.add(ChatColor.DARK_PURPLE + "Item: " + item.getType());
                    Lore.add(ChatColor.DARK_PURPLE + "Pieces: " + item.getAmount());
                    Lore.add(ChatColor.DARK_PURPLE + "Price: $" + price);
                    meta.setLore(Lore);
                    item.setItemMeta(meta);
                    // addItem fills the next free slot, so a listing that finds no room is not
                    // shown.
                    shopList.addItem(item);
                }
            }
        } else {
            // In MySQL mode the listings come from Shop, each carrying its own ID, price and
            // stack.
            ShopItem[] items = new Shop(p).getItems();
            for(ShopItem it : items) {
                ItemStack item = it.getItemStack();
                Integer price = it.getPrice();
                ItemMeta meta = item.getItemMeta();
                ArrayList<String> Lore = new ArrayList<String>();
                meta.setDisplayName("ID: " + it.getID() + " §4(Click to modify this item)");
                Lore.add(ChatColor.DARK_PURPLE + "Item: " + item.getType());
                Lore.add(ChatColor.DARK_PURPLE + "Pieces: " + item.getAmount());
                Lore.add(ChatColor.DARK_PURPLE + "Price: $" + price);
                meta.setLore(Lore);
                item.setItemMeta(meta);
                shopList.addItem(item);
            }
        }
        return shopList;
    }

    public void itemManageMenu(Player p, long ID) {
        sql = main.getConfig().getBoolean("mysql.use");
        shopFile sf = new shopFile();
        FileConfiguration shop = sf.getShop(p.getUniqueId());
        // The option-menu handler takes the ID from the sixth word of this title, so the wording
        // before the ID must keep its word count.
        Inventory modify = Bukkit.createInventory(null,InventoryType.HOPPER,"§4Select an option! (Item ID: " + ID + ")");
        // item (slot 1)
        ArrayList<String> itemLore = new ArrayList<String>();
        // pcs (slot 2)
        ArrayList<String> pcsLore = new ArrayList<String>();
        // price (slot 3)
        ArrayList<String> priceLore = new ArrayList<String>();
        ItemStack item;
        int price;
        // The item and price come from the file under the ID key, or from the database row, which
        // is returned as a configuration with item and price entries.
        if(!sql) {
            item = shop.getItemStack(ID + ".item");
            price = shop.getInt(ID + ".price");
        } else {
            FileConfiguration sI = db.getItemFromShop(p.getUniqueId(), ID);
            item = sI.getItemStack("item");
            price = (Integer) sI.get("price");
        }
        // The listing's own stack becomes the Change Item button, with its type and durability
        // shown in the lore.
        ItemMeta itemMeta = item.getItemMeta();
        itemLore.add("§2Current: " + item.getType().name() + ":" + item.getDurability());
        itemMeta.setDisplayName("§4Change Item");
        itemMeta.setLore(itemLore);
        item.setItemMeta(itemMeta);
        // addItem fills the five hopper slots in the order the buttons are added, which leaves the
        // last slot empty.
        modify.addItem(item);

        ItemStack modPcs = new ItemStack(Material.CHEST, 1);
        ItemMeta pcsMeta = modPcs.getItemMeta();
        pcsLore.add("§2Current: " + item.getAmount());
        pcsMeta.setDisplayName("§4Change Amount");
        pcsMeta.setLore(pcsLore);
        modPcs.setItemMeta(pcsMeta);
        modify.addItem(modPcs);

        ItemStack modPrice = new ItemStack(Material.DIAMOND, 1);
        ItemMeta priceMeta = modPrice.getItemMeta();
        priceLore.add("§2Current: " + price);
        priceMeta.setDisplayName("§4Change Price");
        priceMeta.setLore(priceLore);
        modPrice.setItemMeta(priceMeta);
        modify.addItem(modPrice);

        ItemStack delete = new ItemStack(Material.BARRIER, 1);
        ItemMeta delMeta = delete.getItemMeta();
        delMeta.setDisplayName("§4Delete this item");
        delete.setItemMeta(delMeta);
        modify.addItem(delete);
        p.openInventory(modify);
    }

    public void selectItem(Player p, long ID) {
        Inventory pInv = p.getInventory();
        // A player-type view filled with the player's inventory contents; the click handler for
        // this title hands the clicked stack to changeItem.
        Inventory GUI = Bukkit.createInventory(null,InventoryType.PLAYER,"§4Select Item! (ID: " + ID + ")");
        GUI.setContents(pInv.getContents());
        p.openInventory(GUI);
    }

    public void changeItem(Player p, long ID, ItemStack item) {
        sql = main.getConfig().getBoolean("mysql.use");
        shopFile sf = new shopFile();
        FileConfiguration shop = sf.getShop(p.getUniqueId());

        if(sql) {
            // Any exception, including one from the lookup, is printed and ends the change with no
            // success message.
            try {
                ItemStack oldItem = db.getItemFromShop(p.getUniqueId(), ID).getItemStack("item");
                if (!swapItem(p, item, oldItem)) return;
                db.updateItemInShop(p.getUniqueId(), ID, item);
            } catch (Exception e) { e.printStackTrace(); return; }
        } else {
            // In file mode, the clicked stack, now resized to the old amount, is stored as the new
            // listing item.
            if (!swapItem(p, item, shop.getItemStack(ID + ".item"))) return;
            shop.set(ID + ".item", item);
            sf.saveShop();
        }
        p.sendMessage("§f[§4Player§6Shop§f] §2Shop item updated successfully!");
    }

    /**
     * Gives the player the old item in place of the clicked one, before the listing is saved.
     * Returns false, with the inventory as it was, when the player lacks the new item or has no
     * room for the old one.
     */
    private boolean swapItem(Player p, ItemStack item, ItemStack oldItem) {
        Inventory pInv = p.getInventory();
        // Resizing the clicked stack to the old listing's amount makes the exchange one for one in
        // count. Swapping a 16-stone listing for a clicked 64-diamond stack asks for 16 diamonds.
        item.setAmount(oldItem.getAmount());

        if(!pInv.containsAtLeast(item,item.getAmount())) {
            p.sendMessage("§f[§4Player§6Shop§f] §4You don't have the item for change a shop item!");
            return false;
        }

        // The new item is taken first and the old one must fit in its place; else both are
        // given back as they were.
        pInv.removeItem(item);
        HashMap<Integer, ItemStack> left = pInv.addItem(oldItem);
        if (!left.isEmpty()) {
            // Only one stack was added, so any leftover sits at index 0. With 16 stone and room
            // for 10, left holds 6, so the 10 given are taken back and the 16 diamonds are
            // returned.
            oldItem.setAmount(oldItem.getAmount() - left.get(0).getAmount());
            pInv.removeItem(oldItem);
            pInv.addItem(item);
            p.sendMessage("§f[§4Player§6Shop§f] §4You don't have enough space in your inventory!");
            return false;
        }
        return true;
    }

    public Inventory amountSelector(Player p, long ID) {
        sql = main.getConfig().getBoolean("mysql.use");
        shopFile sf = new shopFile();
        FileConfiguration shop = sf.getShop(p.getUniqueId());
        // Slot 0 is -5, 1 is -1, 2 is the listing's item whose amount is the value being set, 3 is
        // +1, 4 is +5 and 8 confirms. selectAmount reads the ID from the fifth word of this title.
        Inventory GUI = Bukkit.createInventory(null,9,"§4Adjust new amount! (ID: " + ID + ")");
        ItemStack i = null;
        if(!sql) {
            i = shop.getItemStack(ID + ".item");
        } else {
            try {
                FileConfiguration map = db.getItemFromShop(p.getUniqueId(), ID);
                i = map.getItemStack("item");
            } catch (Exception ex) { ex.printStackTrace(); }
        }
        GUI.setItem(2, i);

        ItemStack p1 = new ItemStack(Material.ARROW,1);
        ItemMeta m1 = p1.getItemMeta();
        m1.setDisplayName("§4+1");
        p1.setItemMeta(m1);
        GUI.setItem(3,p1);

        ItemStack p5 = new ItemStack(Material.ARROW,5);
        ItemMeta m2 = p5.getItemMeta();
        m2.setDisplayName("§4+5");
        p5.setItemMeta(m2);
        GUI.setItem(4,p5);

        ItemStack mi1 = new ItemStack(Material.ARROW,1);
        ItemMeta m3 = mi1.getItemMeta();
        m3.setDisplayName("§4-1");
        mi1.setItemMeta(m3);
        GUI.setItem(1,mi1);

        ItemStack mi5 = new ItemStack(Material.ARROW,5);
        ItemMeta m4 = mi5.getItemMeta();
        m4.setDisplayName("§4-5");
        mi5.setItemMeta(m4);
        GUI.setItem(0,mi5);

        ItemStack OK = new ItemStack(Material.BOOK,1);
        ItemMeta m5 = OK.getItemMeta();
        m5.setDisplayName("§2Done!");
        OK.setItemMeta(m5);
        GUI.setItem(8,OK);

        return GUI;
    }

    public Inventory priceSelector(Player p, long ID) {
        sql = main.getConfig().getBoolean("mysql.use");
        shopFile sf = new shopFile();
        FileConfiguration shop = sf.getShop(p.getUniqueId());
        Inventory GUI = Bukkit.createInventory(null,9,"§4Adjust new price! (ID: " + ID + ")");
        int price = 0;
        if(!sql) {
            price = shop.getInt(ID + ".price");
        } else {
            try {
                FileConfiguration map = db.getItemFromShop(p.getUniqueId(), ID);
                price = map.getInt("price");
            } catch (Exception ex) { ex.printStackTrace(); }
        }
        // The price is shown as the amount of a diamond stack in slot 2, with the same button
        // layout as amountSelector.
        GUI.setItem(2, new ItemStack(Material.DIAMOND,price));

        ItemStack p1 = new ItemStack(Material.ARROW,1);
        ItemMeta m1 = p1.getItemMeta();
        m1.setDisplayName("§4+1");
        p1.setItemMeta(m1);
        GUI.setItem(3,p1);

        ItemStack p5 = new ItemStack(Material.ARROW,5);
        ItemMeta m2 = p5.getItemMeta();
        m2.setDisplayName("§4+5");
        p5.setItemMeta(m2);
        GUI.setItem(4,p5);

        ItemStack mi1 = new ItemStack(Material.ARROW,1);
        ItemMeta m3 = mi1.getItemMeta();
        m3.setDisplayName("§4-1");
        mi1.setItemMeta(m3);
        GUI.setItem(1,mi1);

        ItemStack mi5 = new ItemStack(Material.ARROW,5);
        ItemMeta m4 = mi5.getItemMeta();
        m4.setDisplayName("§4-5");
        mi5.setItemMeta(m4);
        GUI.setItem(0,mi5);

        ItemStack OK = new ItemStack(Material.BOOK,1);
        ItemMeta m5 = OK.getItemMeta();
        m5.setDisplayName("§2Done!");
        OK.setItemMeta(m5);
        GUI.setItem(8,OK);

        return GUI;
    }

    /**
     * Drives the amount menu for one listing. The two-argument constructor builds the menu and
     * open shows it. The empty constructor leaves p and the menu null, so open needs an instance
     * built with the other constructor.
     */
    public class selectAmount implements Listener {

        Player p;
        long ID;

        Inventory aS;

        public selectAmount(Player p, long ID) {
            this.p = p;
            this.ID = ID;
            this.aS = amountSelector(p,ID);
        }

        public selectAmount() { }

        public void open() {
            p.openInventory(this.aS);
        }

        @EventHandler
        public void onInvClick(InventoryClickEvent e) {
            Player p = (Player) e.getWhoClicked();
            ItemStack item = e.getCurrentItem();
            Inventory inv = e.getInventory();
            // Slot 2 of the top inventory holds the listing item whose amount is being adjusted.
            ItemStack i = inv.getItem(2);

            if(e.getCurrentItem() == null) return;
            if(e.getView().getTitle().contains("§4Adjust new amount!")) {
                if (item.getType() == Material.AIR) return;
                String itemName = item.getItemMeta().getDisplayName();
                // Every click on a non-air slot in this view is cancelled, so no stack can be
                // moved in or out.
                e.setCancelled(true);
                // Buttons act only when the clicked stack can hold more than one item; arrows and
                // books both can.
                if (item.hasItemMeta() && item.getMaxStackSize() > 1) {
                    sql = main.getConfig().getBoolean("mysql.use");
                    if (itemName.equals("§4-5")) {
                        // The amount never drops below 1: -5 turns 7 into 2, while 5 stays 5.
                        if (i.getAmount() > 5) {
                            i.setAmount(i.getAmount() - 5);
                        }
                    } else if (itemName.equals("§4-1")) {
                        if (i.getAmount() > 1) {
                            i.setAmount(i.getAmount() - 1);
                        }
                    } else if (itemName.equals("§4+1") && i.getAmount() < i.getMaxStackSize()) {
                        i.setAmount(i.getAmount() + 1);
                    } else if (itemName.equals("§4+5") && i.getAmount() + 5 <= i.getMaxStackSize()) {
                        i.setAmount(i.getAmount() + 5);
                    } else if (itemName.equals("§2Done!")) {
                        // The ID is the fifth word of the title, for example "7)" in "§4Adjust new
                        // amount! (ID: 7)".
                        long ID = Long.parseLong(e.getView().getTitle().split(" ")[4].replace(')', 'a').replaceAll("a", ""));
                        if (!sql) {
                            shopFile sf = new shopFile();
                            FileConfiguration shop = sf.getShop(p.getUniqueId());
                            ItemStack shopStack = shop.getItemStack(ID + ".item");
                            // shopStack is the stored listing stack; it is changed in place and
                            // then written back with set.
                            int oldAmount = shopStack.getAmount();
                            shopStack.setAmount(i.getAmount());
                            // diff is the old amount minus the new one: going from 10 to 16 gives
                            // -6, and going from 16 to 10 gives 6.
                            int diff = oldAmount - i.getAmount();

                            // The difference moves as items like the listing's, from or to any of
                            // the player's stacks.
                            ItemStack moved = new ItemStack(shopStack);
                            moved.setAmount(Math.abs(diff));
                            if (oldAmount < i.getAmount()) {
                                diff *= -1;
                                // Without that many items like the listing's, the change is
                                // refused.
                                if (!p.getInventory().containsAtLeast(shopStack, diff)) {
                                    p.sendMessage("§f[§4Player§6Shop§f] §4You don't have enough item to change shop item's amount!");
                                    return;
                                }
                                p.getInventory().removeItem(moved);
                                shop.set(ID + ".item", shopStack);
                                sf.saveShop();
                                p.sendMessage("§f[§4Player§6Shop§f] §2You changed the item's amount successfully!");
                                return;
                            } else {
                                // Shrinking the listing gives the difference back; if it does not
                                // fit, nothing changes.
                                HashMap<Integer, ItemStack> left = p.getInventory().addItem(moved);
                                if (!left.isEmpty()) {
                                    // If 6 must return but only 4 fit, left holds 2, so the 4
                                    // given are taken back again.
                                    moved.setAmount(diff - left.get(0).getAmount());
                                    p.getInventory().removeItem(moved);
                                    p.sendMessage("§f[§4Player§6Shop§f] §4You don't have enough space in your inventory!");
                                    return;
                                }
                                // After the refund the player holds a stack of the listing's type,
                                // so this loop saves and returns; the save below runs only when no
                                // such stack is found.
                                for (ItemStack ib : p.getInventory().getContents()) {
                                    if (ib != null) {
                                        if (ib.getType() == i.getType()) {
                                            shop.set(ID + ".item", shopStack);
                                            sf.saveShop();
                                            p.sendMessage("§f[§4Player§6Shop§f] §2You changed the item's amount successfully!");
                                            return;
                                        }
                                    }
                                }
                            }

                            shop.set(ID + ".item", shopStack);
                            sf.saveShop();
                        }
                        p.closeInventory();
                    } // Done!
                }
            }
        }
    }

    public void changePrice(Player p, long ID, int price) {
        sql = main.getConfig().getBoolean("mysql.use");
        if(!sql) {
            shopFile sf = new shopFile();
            FileConfiguration shop = sf.getShop(p.getUniqueId());


            // The price is stored as given, under the listing's ID key.
            shop.set(ID + ".price",price);
            sf.saveShop();
        }
        p.sendMessage("§f[§4Player§6Shop§f] §2You changed the item's price successfully!");
    }

}
