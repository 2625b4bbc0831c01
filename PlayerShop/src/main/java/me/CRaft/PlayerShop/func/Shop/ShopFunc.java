/*
 * Sells shops to players, lists them by popularity, and handles buying, listing and removing shop
 * items, with money moving through the Vault economy in PlayerShop.econ. Shop data lives either in
 * a per-player YAML file loaded through shopFile or in MySQL through db, chosen by the mysql.use
 * config flag, which every method except openShop re-reads before acting. A purchase charges the
 * buyer first, then pays the seller, gives the item and removes the listing. Items handed to a
 * player go into an inventory, and any leftover that does not fit is passed to TradeOld's queue.
 * New listing IDs come from the LastID counter in the plugin config.
 */
package me.CRaft.PlayerShop.func.Shop;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import me.CRaft.PlayerShop.File.shopFile;
import me.CRaft.PlayerShop.MySQL;
import me.CRaft.PlayerShop.PlayerShop;
import me.CRaft.PlayerShop.Strings;
import me.CRaft.PlayerShop.shops;
import me.CRaft.PlayerShop.func.TradeOld;

import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ShopFunc {

    PlayerShop main;
    MySQL db;
    /**
     * Starts from the constructor's reading of mysql.use and is overwritten at the top of each
     * method that reads the flag.
     */
    boolean sql;
    Inventory shopList;

    /**
     * db is built only when MySQL is enabled at construction; it stays null otherwise, and every
     * db call sits behind the sql flag.
     */
    public ShopFunc(PlayerShop main) {
        this.main = main;
        sql = main.getConfig().getBoolean("mysql.use");
        if (sql) {
            db = new MySQL();
        } else {
            db = null;
        }
    }

    /**
     * Field initializers run before the constructor body, so this looks the plugin up by its
     * registered name rather than going through main.
     */
    FileConfiguration config = Bukkit.getPluginManager().getPlugin("PlayerShop").getConfig();

    // Shop related stuff
    public void createShop(Player p) {
        // A shop is created only if the player has none: in file mode no YAML file exists yet, in
        // SQL mode db.hasShop is false.
        sql = config.getBoolean("mysql.use");
        shopFile sf = new shopFile();
        FileConfiguration shop = sf.getShop(p.getUniqueId());
        // && binds tighter than ||, so this reads as (file mode and no file) or (SQL mode and no
        // shop row).
        if (!sql && !sf.isExist() || sql && !db.hasShop(p.getUniqueId())) {
            int shop_price = config.getInt("shop_price");
            // Besides covering shop_price, the balance must be above zero, so a player with zero
            // balance is refused even when shop_price is 0.
            if (PlayerShop.econ.getBalance(p) > 0 && PlayerShop.econ.has(p, shop_price)) {
                EconomyResponse r = PlayerShop.econ.withdrawPlayer(p.getName(), shop_price);
                if (!r.transactionSuccess()) {
                    p.sendMessage("§f[§4Player§6Shop§f] " + Strings.getMessage("PLAYER_NOT_HAVE_MONEY_CREATE"));
                    return;
                }
                main.log.info("A PlayerShop transaction successfully completed!");
                // A file shop starts at level 1 with both counters at zero; addItem takes a
                // nonzero level to mean the shop exists, and at level 1 caps it at 27 listings.
                if (!sql){
                    shop.set("level", 1);
                    shop.set("items_on_sale", 0);
                    shop.set("purchases", 0);
                    sf.saveShop();
                } else {
                    db.createShop(p.getUniqueId());
                }
                p.sendMessage("§f[§4Player§6Shop§f] " + Strings.getMessage("SHOP_CREATED", shop_price));
            } else {
                p.sendMessage("§f[§4Player§6Shop§f] " + Strings.getMessage("PLAYER_NOT_HAVE_MONEY_CREATE"));
            }
        } else {
            p.sendMessage("§f[§4Player§6Shop§f] " + Strings.getMessage("PLAYER_ALREADY_HAVE_SHOP"));
        }
    }
    public void openShop(Player p, UUID uuid) {
        new ShopGUI(p, uuid).openGUI();
    }
    /**
     * seller is a player name resolved through Bukkit.getOfflinePlayer(String), and the name-based
     * Vault calls are used as well, hence the deprecation suppression.
     */
    @SuppressWarnings("deprecation")
    public void buyItem(Player buyer, String seller, long ID) {
        sql = config.getBoolean("mysql.use");
        Inventory inv = buyer.getInventory();
        ItemStack buyItem = null;
        int price = 0;
        if (!sql) {
            shopFile sf = new shopFile();
            FileConfiguration shop = sf.getShop(Bukkit.getOfflinePlayer(seller).getUniqueId());
            // A missing item path means the listing no longer exists, so the buyer is told it was
            // already sold.
            if (shop.getItemStack(ID + ".item") != null) {
                buyItem = new ItemStack(shop.getItemStack(ID + ".item"));
                price = shop.getInt(ID + ".price");
                // Funds are checked and the withdrawal confirmed before the seller is paid or the
                // item is given; either failure returns with nothing changed.
                if (!PlayerShop.econ.has(buyer, price)) {
                    buyer.sendMessage("§f[§4Player§6Shop§f] " + Strings.getMessage("PLAYER_NOT_HAVE_MONEY_TO_BUY"));
                    return;
                }
                EconomyResponse r = PlayerShop.econ.withdrawPlayer(buyer.getName(), shop.getInt(ID + ".price"));
                if (!r.transactionSuccess()) {
                    buyer.sendMessage("§f[§4Player§6Shop§f] " + Strings.getMessage("PLAYER_NOT_HAVE_MONEY_TO_BUY"));
                    return;
                }
                EconomyResponse resp = PlayerShop.econ.depositPlayer(seller, shop.getInt(ID + ".price"));
                if (r.transactionSuccess() || resp.transactionSuccess()) {
                    main.log.info("A PlayerShop transaction successfully completed!");
                }
                // addItem returns the stacks that did not fit; each goes to TradeOld's queue, so a
                // full inventory does not lose the item.
                for (ItemStack left : inv.addItem(buyItem).values())
                    new TradeOld(main).addQueue(buyer, left);
                main.saveConfig();
                // Setting the ID key to null deletes the whole listing section; items_on_sale is
                // decremented so addItem's limit stays in step.
                shop.set(ID + "", null);
                shop.set("items_on_sale", shop.getInt("items_on_sale") - 1);
                // Purchases and the tenSells advancement count only when buyer and seller names
                // differ (case-sensitive equals), so buying back your own item adds neither.
                if (!buyer.getName().equals(seller)) {
                    shop.set("purchases", shop.getInt("purchases") + 1);
                    UUID sellerId = Bukkit.getOfflinePlayer(seller).getUniqueId();
                    main.manager.setCriteriaProgress(sellerId, main.advancementsUtil.tenSells, main.manager.getCriteriaProgress(sellerId, main.advancementsUtil.tenSells) + 1);
                }
                sf.saveShop();
            } else {
                buyer.sendMessage("§f[§4Player§6Shop§f] " + Strings.getMessage("ITEM_ALREADY_SOLD"));
                return;
            }
        } else {
            // Both the item and its price come from db.getItemFromShop for the seller's UUID and
            // the listing ID.
            buyItem = db.getItemFromShop(Bukkit.getOfflinePlayer(seller).getUniqueId(), ID).getItemStack("item");
            price = db.getItemFromShop(Bukkit.getOfflinePlayer(seller).getUniqueId(), ID).getInt("price");
            if (!PlayerShop.econ.has(buyer, price)) {
                buyer.sendMessage("§f[§4Player§6Shop§f] " + Strings.getMessage("PLAYER_NOT_HAVE_MONEY_TO_BUY"));
                return;
            }
            EconomyResponse r = PlayerShop.econ.withdrawPlayer(buyer.getName(), price);
            if (!r.transactionSuccess()) {
                buyer.sendMessage("§f[§4Player§6Shop§f] " + Strings.getMessage("PLAYER_NOT_HAVE_MONEY_TO_BUY"));
                return;
            }
            // The sale is recorded in the database after the buyer is charged and before the
            // seller is paid.
            db.buyItem(Bukkit.getOfflinePlayer(seller).getUniqueId(), ID, buyer.getUniqueId());
            EconomyResponse resp = PlayerShop.econ.depositPlayer(seller, price);
            if (r.transactionSuccess() || resp.transactionSuccess()) {
                main.log.info("A PlayerShop transaction successfully completed!");
            }
            for (ItemStack left : inv.addItem(buyItem).values())
                new TradeOld(main).addQueue(buyer, left);
        }
        // buyItem and price are set in both branches, so the same confirmation covers file and SQL
        // mode.
        buyer.sendMessage("§f[§4Player§6Shop§f] " + Strings.getMessage("ITEM_BOUGHT_SUCCESSFULLY", buyItem.getAmount(), buyItem.getType().name(), seller, price));
    }
    public void listShops(Player p){
        // Builds an 18-slot chest menu of shops ranked by purchase count. In file mode each YAML
        // file in the data folder's shop directory is one shop, named by its owner's UUID.
        sql = config.getBoolean("mysql.use");
        File folder = new File(main.getDataFolder() + File.separator + "shop");
        int invSize = 18;
        List<shops> list = new ArrayList<>();
        List<Integer> purchaseCounts = new ArrayList<>();
        Inventory inv = Bukkit.createInventory(null, invSize, "§6Shops (TOP18 by Popularity)");
        if (!sql) {
            if (folder.listFiles().length == 0) {
                p.sendMessage("§4There is no shops! [W.I.P]");
                return;
            } else {
                for (File shop : folder.listFiles()) {
                    FileConfiguration sh = YamlConfiguration.loadConfiguration(shop);
                    // Removing the extension from the file name leaves the owner's UUID, which is
                    // turned into a display name.
                    String shopName = Bukkit.getOfflinePlayer(UUID.fromString(shop.getName().replaceAll(".yml", ""))).getName();
                    int purc = sh.getInt("purchases");
                    list.add(new shops(purc, shopName));
                    purchaseCounts.add(purc);
                }
            }
        }
        else {
            shops[] sh = db.listShops();
            for (shops ss : sh){
                list.add(ss);
                purchaseCounts.add(ss.purchases);
            }
            if (purchaseCounts.size() == 0){
                p.sendMessage("§4There is no shops! [W.I.P]");
                return;
            }
        }
        // Each count, taken from highest to lowest, adds every shop with that count. Example:
        // counts [5, 2, 5] sort to [5, 5, 2]; the first 5 adds both five-purchase shops, the
        // second finds their chests already present, and 2 adds the last shop.
        Object[] sortedCounts = purchaseCounts.toArray();
        Arrays.sort(sortedCounts, Collections.reverseOrder());
        int shownCount = 0;
        for (Object value : sortedCounts){
            // shownCount is checked only once per count, never inside the inner loop over shops.
            if (shownCount > 18) break;
            int count = (int) value;
            for(shops sh : list) {
                ItemStack it = new ItemStack(Material.CHEST, 1);
                ItemMeta im = it.getItemMeta();
                im.setDisplayName("§6" + sh.sellerName);
                ArrayList<String> lore = new ArrayList<>();
                lore.add("§4Purchases: " + sh.purchases);
                im.setLore(lore);
                it.setItemMeta(im);
                // contains matches whole stacks, meta included, so a shop already shown for an
                // equal count is not added twice.
                if (sh.purchases == count && !inv.contains(it)) {
                    inv.addItem(it);
                    shownCount++;
                }
            }
        }
        p.openInventory(inv);
    }
    // END Shop related stuff

    //Items related stuff
    public void removeItem(Player p, long ID, String seller) {
        // Returns a listing to its seller: the item goes to the seller's inventory when they are
        // online, otherwise to the caller's.
        sql = config.getBoolean("mysql.use");
        shopFile sf = new shopFile();
        OfflinePlayer sellerPlayer = Bukkit.getOfflinePlayer(seller);
        FileConfiguration shop = sf.getShop(sellerPlayer.getUniqueId());
        Inventory inv = null;
        // hasPlayedBefore turns away names that never joined the server.
        if (sellerPlayer.hasPlayedBefore()){
            inv = sellerPlayer.isOnline() ? sellerPlayer.getPlayer().getInventory() : p.getInventory();
            if (sql){
                // SQL mode reads the item, deletes its row, then hands the item back.
                ItemStack Item = db.getItemFromShop(sellerPlayer.getUniqueId(), ID).getItemStack("item");
                db.removeItemFromShop(sellerPlayer.getUniqueId(), ID);
                for (ItemStack left : inv.addItem(Item).values())
                    new TradeOld(main).addQueue(sellerPlayer.isOnline() ? sellerPlayer : p, left);
                p.sendMessage("§f[§4Player§6Shop§f] " + Strings.getMessage("ITEM_REMOVED_SUCCESSFULLY", ID));
            } else if (shop.getItemStack(ID+".item") != null && p.isOp() || shop.getItemStack(ID+".item") != null && sellerPlayer.getName() == p.getName()) {
                ItemStack Item = new ItemStack(shop.getItemStack(ID+".item"));
                shop.set(ID+"", null);
                shop.set("items_on_sale", shop.getInt("items_on_sale")-1);
                for (ItemStack left : inv.addItem(Item).values())
                    new TradeOld(main).addQueue(sellerPlayer.isOnline() ? sellerPlayer : p, left);
                sf.saveShop();
                p.sendMessage("§f[§4Player§6Shop§f] " + Strings.getMessage("ITEM_REMOVED_SUCCESSFULLY", ID));
            } else if (p.isOp() && sellerPlayer.getName() == p.getName()){
                if (config.getItemStack("shops." + seller + "." + ID + ".item") == null) {
                    p.sendMessage(ChatColor.RED + "This item doesn't exist!");
                }
            } else {
                p.sendMessage(ChatColor.RED + "You don't have permission to remove other player's item!");
            }
        }
        else {
            p.sendMessage("This player doesn't exist!");
            return;
        }
    }
    public void addItem(Player p, ItemStack is, int price) {
        // Lists stack is at price in p's shop and removes it from p's inventory.
        sql = config.getBoolean("mysql.use");
        shopFile sf = new shopFile();
        FileConfiguration shop = sf.getShop(p.getUniqueId());
        // In file mode a missing level key reads as 0, which counts as having no shop.
        if (sql ? db.hasShop(p.getUniqueId()) : shop.getInt("level") != 0) {
            int level = shop.getInt("level");
            int max_items = 0;
            // Levels 1 to 4 allow 27, 36, 45 or 54 listings; any other level leaves the cap at 0.
            if (level == 1) max_items = 27;
            else if (level == 2) max_items = 36;
            else if (level == 3) max_items = 45;
            else if (level == 4) max_items = 54;
            Inventory inv = p.getInventory();
            // The new listing gets LastID + 1, e.g. LastID 41 gives ID 42, and that value is
            // written back as the new LastID.
            long ID = config.getInt("LastID");
            long IDP = ID+1;
            // The listing cap is enforced only in file mode.
            if (!sql && shop.getInt("items_on_sale") == max_items) {
                p.sendMessage(ChatColor.RED+"You already reached maximum of number of sales, try upgrade you shop!");
                return;
            } else if (!sql && shop.getInt("items_on_sale") < max_items) {
                // containsAtLeast sums similar stacks, so the amount may be spread over several
                // slots; removeItem then takes that amount.
                if (p.getInventory().containsAtLeast(is, is.getAmount())){
                    config.set("LastID", IDP);
                    shop.set("items_on_sale", shop.getInt("items_on_sale") + 1);
                    // buyItem and removeItem read a listing back from these <ID>.item and
                    // <ID>.price paths.
                    shop.set(IDP+".item", is);
                    shop.set(IDP+".price", price);
                    inv.removeItem(is);
                    // Saving the plugin config persists the advanced LastID.
                    main.saveConfig();
                    sf.saveShop();
                    p.sendMessage("§f[§4Player§6Shop§f] " + Strings.getMessage("ITEM_ADDED_SUCCESSFULLY", price, is.getAmount(), is.getType().name(), IDP));
                    Bukkit.broadcastMessage("§f[§4Player§6Shop§f] " + Strings.getMessage("ITEM_ADDED_BROADCAST", price, is.getAmount(), IDP, p.getName(), is.getType().name()));
                } else {
                    p.sendMessage(ChatColor.RED+"No such item/block in your inventory!");
                }
            } else if (sql && p.getInventory().containsAtLeast(is, is.getAmount())) {
                // db.addItemToShop is given only the UUID, stack and price, while LastID still
                // advances and the messages show IDP.
                db.addItemToShop(p.getUniqueId(), is, price);
                config.set("LastID", IDP);
                inv.removeItem(is);
                main.saveConfig();
                p.sendMessage("§f[§4Player§6Shop§f] " + Strings.getMessage("ITEM_ADDED_SUCCESSFULLY", price, is.getAmount(), is.getType().name(), IDP));
                Bukkit.broadcastMessage("§f[§4Player§6Shop§f] " + Strings.getMessage("ITEM_ADDED_BROADCAST", price, is.getAmount(), IDP, p.getName(), is.getType().name()));
            }
        } else if (!sql && !sf.isExist()){
            p.sendMessage(ChatColor.RED+"You don't have shop, buy a shop and try again!");
            return;
        }
    }
}
