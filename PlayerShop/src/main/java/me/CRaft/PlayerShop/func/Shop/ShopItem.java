/*
 * Loads one listing of a seller's shop by its ID, either from MySQL or from the seller's shop file
 * according to mysql.use, and keeps its stack and price. removeItem takes the listing off the shop
 * and hands the stack back to the seller. Whatever does not fit in the seller's inventory is
 * queued through TradeOld.
 */
package me.CRaft.PlayerShop.func.Shop;

import me.CRaft.PlayerShop.File.shopFile;
import me.CRaft.PlayerShop.MySQL;
import me.CRaft.PlayerShop.PlayerShop;
import me.CRaft.PlayerShop.Strings;
import me.CRaft.PlayerShop.func.TradeOld;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.inventory.ItemStack;

public class ShopItem extends shopFile{

    private long ID;
    private ItemStack is;
    private int price;
    private FileConfiguration sh;
    /**
     * Read once for each object, when the field is initialised before the constructor body runs.
     */
    private boolean sql = Bukkit.getPluginManager().getPlugin("PlayerShop").getConfig().getBoolean("mysql.use");
    private OfflinePlayer player;
    private MySQL db;

    public ShopItem(OfflinePlayer player, long ID) {
        this.ID = ID;
        this.player = player;
        if (sql){
            db = new MySQL();
            // With MySQL the listing comes back as its own configuration with the keys item and
            // price. In file mode the same keys sit under the ID, such as 42.item.
            sh = db.getItemFromShop(player.getUniqueId(), ID);
            is = sh.getItemStack("item");
            price = sh.getInt("price");
        } else {
            sh = getShop(player.getUniqueId());
            is = sh.getItemStack(ID+".item");
            price = sh.getInt(ID+".price");
        }
    }

    public int getPrice() {
        return this.price;
    }

    public long getID() {
        return this.ID;
    }

    public String getItemName() {
        return this.is.getType().name();
    }

    public int getAmount() {
        return this.is.getAmount();
    }

    public void removeItem() {
        // A listing counts as missing when the MySQL stack is null or, in file mode, when no
        // section exists for the ID. Nothing is changed in that case.
        if (sql ? is == null : sh.getConfigurationSection(ID + "") == null) {
            player.getPlayer().sendMessage("§f[§4Player§6Shop§f] §4This item is not for sale in your shop!");
            return;
        }
        if (sql) {
            db.removeItemFromShop(player.getUniqueId(), ID);
        } else {
            sh.set(ID + "", null);
            sh.set("items_on_sale", sh.getInt("items_on_sale")-1);
            saveShop();
        }
        // addItem returns the stacks that did not fit, and each of these goes to the trade queue
        // so the seller gets it later.
        for (ItemStack left : player.getPlayer().getInventory().addItem(getItemStack()).values())
            new TradeOld((PlayerShop) Bukkit.getPluginManager().getPlugin("PlayerShop")).addQueue(player, left);
        player.getPlayer().sendMessage("§f[§4Player§6Shop§f] " + Strings.getMessage("ITEM_REMOVED_SUCCESSFULLY", ID));
    }

    public ItemStack getItemStack() {
        return this.is;
    }

}
