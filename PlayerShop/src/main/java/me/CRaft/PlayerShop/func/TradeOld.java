/*
 * Manages item-for-item trade offers between players, stored either in a YAML trade file or
 * through the MySQL helper, depending on the "mysql.use" config flag that each method rereads.
 * addTrade records an offer under the next ID from "lastTradeID" and takes the offered items from
 * the player. removeTrade and trade delete an offer, either returning the goods or exchanging
 * them. Items that don't fit in an inventory, or are owed to an offline player, go to addQueue,
 * which appends them to a per-player queue. openTrades builds a chest view that shows every offer
 * with its ID, offerer and price in the lore.
 */
package me.CRaft.PlayerShop.func;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.CRaft.PlayerShop.File.tradeFile;
import me.CRaft.PlayerShop.File.tradeQueue;
import me.CRaft.PlayerShop.MySQL;
import me.CRaft.PlayerShop.PlayerShop;
import me.CRaft.PlayerShop.Strings;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class TradeOld {
    PlayerShop main;
    boolean sql;
    /**
     * Created only when MySQL was enabled at construction, and null otherwise.
     */
    MySQL db;
    public TradeOld(PlayerShop main){
        this.main = main;
        sql = main.getConfig().getBoolean("mysql.use");
        if(sql){
            db = new MySQL();
        }else{
            db = null;
        }
    }

    tradeFile tf = new tradeFile();
    /**
     * Reloaded from tf at the start of each method that reads trades, so edits made through it are
     * persisted with tf.saveTrades().
     */
    FileConfiguration trade;

    public void addTrade(Player p, ItemStack item, ItemStack tradeTo){
        sql = main.getConfig().getBoolean("mysql.use");
        trade = tf.getTrades();

        // LTID is the last issued ID, so the new offer takes LTID+1; for example, 7 gives key "8"
        // and the config counter becomes 8.
        long LTID = main.getConfig().getLong("lastTradeID");
        if (item.getType() == Material.AIR || tradeTo.getType() == Material.AIR) {
            p.sendMessage("§f[§4Player§6Shop§f] "+"§4Air isn't tradeable :DD");
            return;
        }
        int amount = item.getAmount();
        // The check counts by material only, so stacks of that type with any meta count toward the
        // amount.
        if(!p.getInventory().contains(item.getType(),amount)){
            p.sendMessage("§f[§4Player§6Shop§f] " + Strings.getMessage("PLAYER_NOT_HAVE_ITEM_FOR_TRADING"));
            return;
        }

        if(!sql) {
            trade.set((LTID + 1) + ".item", item);
            trade.set((LTID + 1) + ".tradeTo", tradeTo);
            trade.set((LTID + 1) + ".offered", p.getName());
            tf.saveTrades();
        }else{
            MySQL.tradeItem i = new MySQL.tradeItem(item,tradeTo,p.getUniqueId(),LTID + 1);
            db.addTrade(i);
        }
        // The counter is only written to disk by saveConfig at the end of the method.
        main.getConfig().set("lastTradeID",(LTID + 1));

        for(ItemStack i:p.getInventory().getContents()){
            //Take the amount from the stacks of the type, with or without item meta
            if (i == null || i.getType() == Material.AIR)
                continue;
            if (i.getType() == item.getType()) {
                // Example: for 20 items spread over stacks of 16 and 10, the first stack gives 16
                // (4 still owed), the second gives 4 and keeps 6, then the loop stops.
                int taken = Math.min(amount, i.getAmount());
                i.setAmount(i.getAmount() - taken);
                amount -= taken;
                if (amount == 0)
                    break;
            }
        }

        p.sendMessage("§f[§4Player§6Shop§f] "+Strings.getMessage("TRADE_ADDED_SUCCESSFULLY",item.getAmount(),item.getType().toString(),tradeTo.getAmount(),tradeTo.getType().toString()));

        main.saveConfig();
    }

    public void removeTrade(Player p,long ID,boolean fromcmd){
        sql = main.getConfig().getBoolean("mysql.use");
        trade = tf.getTrades();
        if(!sql) {
            // In file mode ownership is checked by stored player name, and ops may remove anyone's
            // offer; a missing entry passes the check.
            if (trade.getString(ID + ".offered") != null && !trade.getString(ID + ".offered").equals(p.getName()) && !p.isOp()) {
                p.sendMessage("§4You can't remove other player's trade offer!");
                return;
            }

            ItemStack item = trade.getItemStack(ID + ".item");
            // Items are handed back only when the removal comes from a command; addItem returns
            // whatever didn't fit, and that remainder is queued.
            if (fromcmd && item != null)
                for (ItemStack left : p.getInventory().addItem(item).values())
                    addQueue(p, left);
            // Setting the ID key to null deletes the whole section, including item, tradeTo and
            // offered.
            trade.set(String.valueOf(ID), null);
            tf.saveTrades();
        }else{
            MySQL.tradeItem tItem = db.getTradeItem(ID);
            // In MySQL mode the owner is compared by UUID instead of by name.
            if (tItem != null && !p.getUniqueId().equals(tItem.trader) && !p.isOp()) {
                p.sendMessage("§4You can't remove other player's trade offer!");
                return;
            }
            if (fromcmd && tItem != null)
                for (ItemStack left : p.getInventory().addItem(tItem.item).values())
                    addQueue(p, left);
            db.removeTrade(ID);
        }
        p.sendMessage("§f[§4Player§6Shop§f] "+Strings.getMessage("TRADE_REMOVED_SUCCESSFULLY",ID));
    }
    public void trade(Player p,long ID){
        sql = main.getConfig().getBoolean("mysql.use");
        trade = tf.getTrades();
        Inventory inv = p.getInventory();
        ItemStack item;
        ItemStack tradeTo;
        OfflinePlayer offered;
        if(sql){
            MySQL.tradeItem tItem = db.getTradeItem(ID);
            // An unknown ID ends the trade with no message.
            if (tItem == null)
                return;
            item = tItem.item;
            tradeTo = tItem.tradeTo;
            offered = Bukkit.getOfflinePlayer(tItem.trader);
        }else {
            if (trade.getString(ID + ".offered") == null)
                return;
            item = trade.getItemStack(ID + ".item");
            tradeTo = trade.getItemStack(ID + ".tradeTo");
            offered = Bukkit.getOfflinePlayer(trade.getString(ID + ".offered"));
        }
        // containsAtLeast counts only stacks similar to tradeTo, so meta must match, unlike the
        // material-only check in addTrade.
        if (inv.containsAtLeast(tradeTo,tradeTo.getAmount()) ) {
            // An online offerer receives the payment straight into their inventory, and any
            // overflow is queued.
            if(offered.isOnline()) {
                inv.removeItem(tradeTo);
                for (ItemStack left : inv.addItem(item).values())
                    addQueue(p, left);
                for (ItemStack left : offered.getPlayer().getInventory().addItem(tradeTo).values())
                    addQueue(offered, left);
                p.sendMessage("§f[§4Player§6Shop§f] "+Strings.getMessage("PLAYER_TRADE_SUCCESSFULLY",ID));

            }else {
                // An offline offerer can't be given items, so the whole payment is queued for
                // them.
                inv.removeItem(tradeTo);
                for (ItemStack left : inv.addItem(item).values())
                    addQueue(p, left);
                addQueue(offered, tradeTo);
                p.sendMessage("§f[§4Player§6Shop§f] "+Strings.getMessage("PLAYER_TRADE_SUCCESSFULLY",ID));

            }
           // The offer is deleted only after a successful exchange, so it can't be taken twice.
           if(!sql) {
                // The buyer is not the offerer, so the trade is removed directly
                trade.set(String.valueOf(ID), null);
                tf.saveTrades();
           }else {
               db.removeTrade(ID);
           }
        }else{
            p.sendMessage("§f[§4Player§6Shop§f] " + Strings.getMessage("PLAYER_NOT_HAVE_ITEM_FOR_TRADING"));
        }
    }

    public void openTrades(Player p){
        Inventory tradeM = null;
        int invSize = 0;
        sql = main.getConfig().getBoolean("mysql.use");
        MySQL db = new MySQL();
        trade = tf.getTrades();
        if(!sql) {
            // Top-level keys of the trade file are the offer IDs, one per offer.
            if (trade.getConfigurationSection("").getKeys(false) != null) {
                for (String tradeF : trade.getConfigurationSection("").getKeys(false)) {
                    invSize++;
                }
            }
            // Rounds the size up to a multiple of 9 with a minimum of 9, because chest inventories
            // need whole rows; for example, 10 offers give 18 and 0 give 9.
            while (invSize % 9 > 0 || invSize == 0) {
                invSize++;
            }
            // The size is capped at 54, which is six rows.
            tradeM = Bukkit.createInventory(null, Math.min(invSize, 54), "§6Trades");

            for (String ID : trade.getConfigurationSection("").getKeys(false)) {
                ItemStack item = trade.getItemStack(ID + ".item");
                ItemStack tradeTo = trade.getItemStack(ID + ".tradeTo");
                ArrayList<String> lore = new ArrayList<String>();
                // The lore replaces any lore the item already had, before the item is shown.
                ItemMeta meta = item.getItemMeta();
                lore.add("§6ID: " + ID);
                lore.add("§6Offered: " + trade.getString(ID + ".offered"));
                lore.add("§6Trade to: " + tradeTo.getAmount() + " pc(s) of " + tradeTo.getType());
                meta.setLore(lore);
                item.setItemMeta(meta);
                tradeM.addItem(item);
            }
        }else{
            // Mirrors the file branch, but the offerer's name comes from a UUID lookup.
            MySQL.tradeItem[] TI = db.getTrades();
            invSize = TI.length;
            while (invSize % 9 > 0 || invSize == 0) {
                invSize++;
            }
            tradeM = Bukkit.createInventory(null, Math.min(invSize, 54), "§6Trades");
            for(MySQL.tradeItem t:TI){
                ItemStack item = t.item;
                ItemStack tradeTo = t.tradeTo;
                UUID trader = t.trader;
                long ID = t.ID;
                ArrayList<String> lore = new ArrayList<String>();
                ItemMeta meta = item.getItemMeta();
                lore.add("§6ID: " + ID);
                lore.add("§6Offered: " + Bukkit.getOfflinePlayer(trader).getName());
                lore.add("§6Trade to: " + tradeTo.getAmount() + " pc(s) of " + tradeTo.getType());
                meta.setLore(lore);
                item.setItemMeta(meta);
                tradeM.addItem(item);
            }
        }

        p.openInventory(tradeM);
    }

    public void addQueue(OfflinePlayer p,ItemStack item){
        sql = main.getConfig().getBoolean("mysql.use");

        tradeQueue q = new tradeQueue();
        // With MySQL enabled the item is stored in the database and the file queue is not touched.
        if(main.getConfig().getBoolean("mysql.use")){
           db.addQueue(p.getUniqueId(), item);
           return;
        }
        if(!sql) {
            // The first queued item creates a new list under the player's name; later items are
            // appended to it, and each change is saved at once.
            if (q.queue.getList(p.getName()) == null) {
                List<ItemStack> items = new ArrayList<ItemStack>();
                items.add(item);
                q.queue.set(p.getName(), items);
                q.saveQueues();
            } else {
                List<ItemStack> items = (List<ItemStack>) q.queue.getList(p.getName());
                items.add(item);
                q.queue.set(p.getName(), items);
                q.saveQueues();
            }
        }
    }
    public void removeQueue(Player p,ItemStack item){
        sql = main.getConfig().getBoolean("mysql.use");
        tradeQueue q = new tradeQueue();
        if(!sql) {
            // Removes the first entry equal to the item and saves; in MySQL mode this method
            // changes nothing.
            List<ItemStack> items = (List<ItemStack>) q.queue.getList(p.getName());
            items.remove(item);
            q.saveQueues();
        }
    }

}
