/*
 * Wraps one seller's shop. The seller's shop file is read on construction, and the plug-in's
 * mysql.use setting chooses between that file and a MySQL store. getItems builds a ShopItem for
 * each listed ID. addItem moves a stack from the seller's inventory into the shop under the next
 * ID taken from the config key LastID. upgradeShop charges the configured upgrade_price through
 * the Vault economy and then raises the level, and deleteShop removes the shop from the active
 * store. The sql flag is set in the constructor and read again at the start of addItem,
 * upgradeShop and deleteShop.
 */
package me.CRaft.PlayerShop.func.Shop;

import java.util.ArrayList;

import me.CRaft.PlayerShop.File.shopFile;
import me.CRaft.PlayerShop.MySQL;
import me.CRaft.PlayerShop.PlayerShop;
import me.CRaft.PlayerShop.Strings;

import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

/**
 * Extends shopFile so that getShop and saveShop act on this seller's shop file.
 */
public class Shop extends shopFile {
    /**
     * Created only when mysql.use is true at construction; otherwise null, so each db call here
     * sits behind an sql check.
     */
    MySQL db;
    OfflinePlayer player;
    /**
     * The seller's shop configuration as returned by getShop. The methods change it in memory and
     * then call saveShop.
     */
    FileConfiguration shop;
    boolean sql;
    public Shop(OfflinePlayer seller){
        player = seller;
        shop = getShop(seller.getUniqueId());
        sql = Bukkit.getPluginManager().getPlugin("PlayerShop").getConfig().getBoolean("mysql.use");
        if(sql){
            db = new MySQL();
        }else{
            db = null;
        }
    }

    /*
        Returns whether the shop exists or not
    */
    @Override
    public boolean isExist() {
        // A shop counts as existing when its file has a level key; a file without one gives false.
        return shop.get("level") != null;
    }

    /*
        Returns the sale item from shop with specified ID
     */
    public ShopItem getItem(long ID){
        // Each call builds a new ShopItem, which loads its stack and price again from the active
        // store.
        return new ShopItem(player,ID);
    }

    /*
        Returns the shop level
     */
    public int getLevel(){
        // getInt gives 0 when the level key is absent, so 0 stands for a shop without a level.
        return shop.getInt("level");
    }

    /*
        Returns the name of the shop
     */
    private String getName(){
        return shop.getString("shopName");
    }

    private void setName(String shopName){

    }

    /*
        Returns ShopItems of the shop
     */
    public ShopItem[] getItems(){
        // The empty array only fixes the element type for the toArray call at the end.
        ShopItem[] items = new ShopItem[0];
        ArrayList<ShopItem> aItems = new ArrayList<>();
        if(sql){
            Long[] IDs = db.getItemIDs(player.getUniqueId());
            for(long ID:IDs){
                aItems.add(getItem(ID));
            }
        }else {
            // In file mode every top-level key except the four bookkeeping keys level,
            // items_on_sale, purchases and NPC is taken as an item ID. Any other key that is not a
            // number makes parseLong throw.
            for (String ID : shop.getConfigurationSection("").getKeys(false)) {
                if (ID.equalsIgnoreCase("level"))
                    continue;
                if (ID.equalsIgnoreCase("items_on_sale"))
                    continue;
                if (ID.equalsIgnoreCase("purchases"))
                    continue;
                if (ID.equalsIgnoreCase("NPC"))
                    continue;

                aItems.add(getItem(Long.parseLong(ID)));
            }
        }
        items = aItems.toArray(items);
        return items;
    }

    /*
        Adds an item to the shop
     */
    public void addItem(int price, ItemStack is){
        FileConfiguration cfg = Bukkit.getPluginManager().getPlugin("PlayerShop").getConfig();
        sql = cfg.getBoolean("mysql.use");
        // LastID is the last listing ID handed out. The new item gets LastID + 1, so for example
        // 41 gives 42.
        long lID = Bukkit.getPluginManager().getPlugin("PlayerShop").getConfig().getLong("LastID");

        int level = shop.getInt("level");
        // Slots allowed per level are 27, 36, 45 and 54 for levels 1 to 4, nine more per level;
        // any other level leaves 0.
        int max_items = 0;
        if(level==1){
            max_items = 27;
        }else if(level==2){
            max_items = 36;
        }else if(level==3){
            max_items = 45;
        }else if(level==4){
            max_items = 54;
        }

        if(!sql) {
            // In file mode a shop whose items_on_sale equals the limit stops here, before anything
            // is taken from the player.
            if (shop.getInt("items_on_sale") == max_items) {
                player.getPlayer().sendMessage("§f[§4Player§6Shop§f] §4You already reached maximum of number of sales, try upgrade you shop!");
                return;
            }
        }

        // The stack is taken out of the seller's inventory before it is stored in the shop.
        player.getPlayer().getInventory().removeItem(is);
        if (sql) {
            db.addItemToShop(player.getPlayer().getUniqueId(), is, price);
        } else {
            shop.set("items_on_sale", shop.getInt("items_on_sale") + 1);
            // The item and its price are stored in a section named after the new ID, such as
            // 42.item and 42.price. getItems and ShopItem read these keys back.
            shop.set((lID + 1) + ".item", is);
            shop.set((lID + 1) + ".price", price);

            saveShop();
        }
        // LastID is advanced and the config saved in both modes, so the next listing gets the
        // following number.
        cfg.set("LastID", lID + 1);
        Bukkit.getPluginManager().getPlugin("PlayerShop").saveConfig();
        player.getPlayer().sendMessage("§f[§4Player§6Shop§f] " + Strings.getMessage("ITEM_ADDED_SUCCESSFULLY",price,is.getAmount(),is.getType().name(),(lID + 1)));
        Bukkit.broadcastMessage("§f[§4Player§6Shop§f] "+Strings.getMessage("ITEM_ADDED_BROADCAST",player.getName(),price,is.getAmount(),is.getType().name(),(lID + 1)));
    }

    /*
        Upgrades the shop
     */
    public void upgradeShop(){
        Plugin main = Bukkit.getPluginManager().getPlugin("PlayerShop");
        sql = Bukkit.getPluginManager().getPlugin("PlayerShop").getConfig().getBoolean("mysql.use");
        int upgrade_price = Bukkit.getPluginManager().getPlugin("PlayerShop").getConfig().getInt("upgrade_price");
        int level = 0;
        // Level 4 is the top; the level checks below stop once a shop has reached it.
        int max_level = 4;


        // The shop must exist before its level is read. In file mode this means the level key is
        // set, and with MySQL it means hasShop is true.
        if(!sql) {
            if (!isExist()) {
                player.getPlayer().sendMessage("§f[§4Player§6Shop§f] " + Strings.getMessage("PLAYER_NOT_HAVE_SHOP"));
                return;
            }
        }else{
            if (!db.hasShop(player.getPlayer().getUniqueId())) {
                player.getPlayer().sendMessage("§f[§4Player§6Shop§f] " + Strings.getMessage("PLAYER_NOT_HAVE_SHOP"));
                return;
            }
        }


        if(!sql) {
            level = shop.getInt("level");
            if (level == max_level) {
                player.getPlayer().sendMessage("§f[§4Player§6Shop§f] " + Strings.getMessage("PLAYER_SHOP_ON_MAX_LEVEL"));
                return;
            }
        }else {
            level = db.getShopLevel(player.getPlayer().getUniqueId());
            if (level == max_level) {
                player.getPlayer().sendMessage("§f[§4Player§6Shop§f] " + Strings.getMessage("PLAYER_SHOP_ON_MAX_LEVEL"));
                return;
            }
        }


        if(!sql) {
            // The balance is checked first and the withdrawal result is checked again, so a failed
            // withdrawal ends the upgrade before the level changes.
            if (PlayerShop.econ.has(player.getName(), upgrade_price)) {
                EconomyResponse r = PlayerShop.econ.withdrawPlayer(player.getName(),upgrade_price);
                if(!r.transactionSuccess()){
                    player.getPlayer().sendMessage("§f[§4Player§6Shop§f] §4You don't have money for upgrade!");
                    return;
                }
                main.getLogger().info("A PlayerShop transaction successfully completed!");

                // The level goes up by one, for example from 2 to 3, which raises the limit in
                // addItem from 36 to 45 items.
                shop.set("level", level + 1);
                saveShop();
                player.getPlayer().sendMessage("§f[§4Player§6Shop§f] " + Strings.getMessage("SHOP_UPGRADED"));
            } else {
                player.getPlayer().sendMessage("§f[§4Player§6Shop§f] §4You don't have money for upgrade!");
                return;
            }
        }else{
            if (PlayerShop.econ.has(player.getPlayer().getName(), upgrade_price)) {
                EconomyResponse r = PlayerShop.econ.withdrawPlayer(player.getPlayer(),upgrade_price);
                if(!r.transactionSuccess()){
                    player.getPlayer().sendMessage("§f[§4Player§6Shop§f] §4You don't have money for upgrade!");
                    return;
                }
                main.getLogger().info("A PlayerShop transaction successfully completed!");
                // With MySQL the new level is written by db.upgradeShop instead of the shop file.
                db.upgradeShop(player.getPlayer().getUniqueId());
                player.getPlayer().sendMessage("§f[§4Player§6Shop§f] " + Strings.getMessage("SHOP_UPGRADED"));
            } else {
                player.getPlayer().sendMessage("§f[§4Player§6Shop§f] §4You don't have money for upgrade!");
                return;
            }
        }

    }

    /*
        Deletes the shop
     */
    public void deleteShop(){
        Plugin main = Bukkit.getPluginManager().getPlugin("PlayerShop");
        sql = main.getConfig().getBoolean("mysql.use");
        if(sql){
            db.deleteShop(player.getUniqueId());
            // The message is sent only when the seller is online, so a shop can be deleted for an
            // offline seller.
            if (player.isOnline()) player.getPlayer().sendMessage("§4Shop deleted!");
        }else {
            // In file mode a fresh shopFile is loaded for the seller, and its own isExist decides
            // whether there is a file to delete.
            shopFile sf = new shopFile();
            sf.getShop(player.getUniqueId());

            if (sf.isExist()) {
                sf.delete();
                if (player.isOnline()) player.getPlayer().sendMessage("§f[§4Player§6Shop§f] " + Strings.getMessage("SHOP_DELETED"));
            } else {
                player.getPlayer().sendMessage("§f[§4Player§6Shop§f] " + Strings.getMessage("PLAYER_NOT_HAVE_SHOP"));
            }
        }
    }
}
