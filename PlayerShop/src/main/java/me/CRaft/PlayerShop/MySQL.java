/*
 * Stores player shops and item trades in the MySQL database named by the PlayerShop config; the
 * constructor connects only when mysql.use is true. Each seller has a table shop_<uuid> of id,
 * item text and price rows, plus shop_<uuid>_details with setting/value rows for level,
 * items_on_sale and purchases, while trades and tradequeue are shared. An ItemStack is stored as
 * YAML text: it is set under the key item in a YamlConfiguration and saved to a string, and
 * reading loads the string and takes that key. Methods share the conn, pst and rs fields and call
 * connectToDb first; many close the connection at the end, so the next call opens a new one.
 */
package me.CRaft.PlayerShop;

import com.mysql.jdbc.exceptions.jdbc4.MySQLSyntaxErrorException;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

public class MySQL {

    /**
     * Looked up by name when the object is built, so the PlayerShop plugin must already be loaded;
     * HOST below reads its config in a field initializer and so depends on this field being
     * declared first.
     */
    private Plugin main = Bukkit.getPluginManager().getPlugin("PlayerShop");
    private String
            DATABASE,
            PASSWORD,
            USERNAME
            ;

    private String HOST = main.getConfig().getString("mysql.hostname");

    private int PORT;

    private Connection conn;
    private ResultSet rs;
    private PreparedStatement pst;

    /**
     * User, password, port and database are read before the mysql.use check, so they are set even
     * when it returns early with conn still null and no tables created.
     */
    public MySQL() {

        USERNAME = main.getConfig().getString("mysql.user");
        PASSWORD = main.getConfig().getString("mysql.password");
        PORT = main.getConfig().getInt("mysql.port");
        DATABASE = main.getConfig().getString("mysql.database");

        if(!main.getConfig().getBoolean("mysql.use"))
            return;

        try {
            Class.forName("com.mysql.jdbc.Driver");
            connectToDb();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Opens a connection only if the attempt above failed or left it closed; otherwise
            // connectToDb keeps the open one.
            connectToDb();
            createTables();
        } catch (MySQLSyntaxErrorException e) {
            System.out.println("");
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    public void connectToDb() throws SQLException {
        if (conn != null && conn.isClosed()) {
            conn = DriverManager.getConnection(String.format("jdbc:mysql://%s:%d/%s", HOST, PORT, DATABASE), USERNAME, PASSWORD);
        } else if (conn == null) {
            conn = DriverManager.getConnection(String.format("jdbc:mysql://%s:%d/%s", HOST, PORT, DATABASE), USERNAME, PASSWORD);
        }
    }

    /**
     * Needs the seller's shop_<uuid> table from createShop. The id is the config value LastID plus
     * one and this method leaves LastID unchanged, so with LastID 41 each call inserts id 42 until
     * something else raises it.
     */
    public void addItemToShop(UUID seller, ItemStack item, int price) {

        try {

            connectToDb();
            FileConfiguration fc = new YamlConfiguration();

            String sql = String.format("INSERT INTO `shop_%s`(`id`, `item`, `price`) VALUES (?, ?, ?)", seller.toString());
            pst = conn.prepareStatement(sql);

            pst.setLong(1, main.getConfig().getLong("LastID")+1);
            // The stack becomes a YAML document with the single key item, the layout
            // getItemsOnSale and getItemFromShop read back.
            fc.set("item", item);
            pst.setObject(2, fc.saveToString());
            pst.setInt(3, price);
            pst.executeUpdate();
            conn.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    public void removeItemFromShop(UUID seller, long ID) {
        try {
            connectToDb();
            // Removes every row whose id equals ID; an id with no row deletes nothing and raises
            // no error.
            String sql = String.format("DELETE FROM `shop_%s` WHERE id = %d", seller.toString(), ID);
            pst = conn.prepareStatement(sql);
            pst.execute();
            conn.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * getShopLevel leaves the connection open for the UPDATE; a shop at level 2 becomes 3, while
     * one with no level row reads 0 and the UPDATE matches no row.
     */
    public void upgradeShop(UUID seller) {
        try {
            connectToDb();

            int level = getShopLevel(seller);

            String sql = String.format("UPDATE `shop_%s_details` set `shop_%s_details`.`value` = %d WHERE `shop_%s_details`.`setting` = 'level'", seller.toString(), seller.toString(), level+1, seller.toString());
            pst = conn.prepareStatement(sql);
            pst.executeUpdate();
            conn.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stacks come back in the order the query yields them; an empty table gives an empty array,
     * and on an error the stacks read so far are returned.
     */
    public ItemStack[] getItemsOnSale(UUID seller) {
        FileConfiguration fc = new YamlConfiguration();
        fc.set("items", "N/A");

        ArrayList<ItemStack> items = new ArrayList<>();
        try {
            connectToDb();
            String sql = String.format("SELECT * FROM `shop_%s`", seller.toString());
            pst = conn.prepareStatement(sql);
            rs = pst.executeQuery();

            while (rs.next()) {
                fc.loadFromString(rs.getString("item"));
                items.add(fc.getItemStack("item"));
                fc.set("item", null);
            }
            conn.close();
        } catch (SQLException | InvalidConfigurationException e) {
            e.printStackTrace();
        }

        return items.toArray(new ItemStack[0]);
    }

    /**
     * Counts by decoding every stored item rather than reading the items_on_sale setting row.
     */
    public int getNumberOfItemsOnSale(UUID seller) {
        return getItemsOnSale(seller).length;
    }

    /**
     * Drops the item table before the details table; if the first DROP fails the second is not
     * attempted.
     */
    public void deleteShop(UUID seller) {
        try {
            connectToDb();
            String sql = String.format("DROP TABLE `shop_%s`", seller.toString());
            pst = conn.prepareStatement(sql);
            pst.executeUpdate();
            sql = String.format("DROP TABLE `shop_%s_details`", seller.toString());
            pst = conn.prepareStatement(sql);
            pst.executeUpdate();
            conn.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the value of the last details row whose setting is level, ignoring case, and returns 0
     * when there is no such row or the query fails before reaching it. The connection is left
     * open.
     */
    public int getShopLevel(UUID seller) {
        int level = 0;
        try {
            connectToDb();
            String sql = String.format("SELECT * FROM `shop_%s_details`", seller.toString());
            pst = conn.prepareStatement(sql);
            rs = pst.executeQuery();

            while(rs.next()) {
                if(rs.getString("setting").equalsIgnoreCase("level")) {
                    level = rs.getInt("value");
                }
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return level;
    }

    /**
     * Creates the seller's two tables and seeds details with level 1, items_on_sale 0 and
     * purchases 0. If either table already exists the CREATE throws and no seed rows are inserted.
     */
    public void createShop(UUID uuid) {

        try {
            connectToDb();
            String sql = String.format("CREATE TABLE `shop_%s`(id BIGINT(11) NOT NULL , item TEXT NOT NULL , price INT(100) NOT NULL) ENGINE = InnoDB", uuid.toString());
            pst = conn.prepareStatement(sql);
            pst.execute();

            sql = String.format("CREATE TABLE `shop_%s_details`(setting VARCHAR(255) NOT NULL , value INT(5) NOT NULL) ENGINE = InnoDB", uuid.toString());
            pst = conn.prepareStatement(sql);
            pst.execute();

            sql = String.format("INSERT INTO `shop_%s_details` (`setting`, `value`) VALUES (?, ?)", uuid.toString());
            pst = conn.prepareStatement(sql);
            // One prepared INSERT is reused: each executeUpdate writes one row with the parameters
            // bound just before it.
            pst.setString(1, "level");
            pst.setString(2, String.valueOf(1));
            pst.executeUpdate();
            pst.setString(1, "items_on_sale");
            pst.setString(2, String.valueOf(0));
            pst.executeUpdate();
            pst.setString(1, "purchases");
            pst.setString(2, String.valueOf(0));
            pst.executeUpdate();
            conn.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits every table name on underscores and compares the second part with the seller's UUID;
     * shop_<uuid> and shop_<uuid>_details both match because a UUID string has hyphens but no
     * underscores. Returns true at the first match, false if none match or the lookup fails.
     */
    public boolean hasShop(UUID seller) {

        try {
            connectToDb();
            DatabaseMetaData md = conn.getMetaData();
            rs = md.getTables(null, null, "%", null);
            while (rs.next()) {
                // tables without an underscore (e.g. "trades") belong to no shop
                String[] nameParts = rs.getString(3).split("_");
                String sellerId = nameParts.length > 1 ? nameParts[1] : null;
                if(seller.toString().equals(sellerId)) {
                    return true;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Collects the id of every row in result order; an empty table gives an empty array.
     */
    public Long[] getItemIDs(UUID seller) {
        ArrayList<Long> arrayList = new ArrayList<>();
        try {
            connectToDb();
            String sql = String.format("SELECT * FROM `shop_%s`", seller.toString());
            pst = conn.prepareStatement(sql);
            rs = pst.executeQuery();

            while(rs.next()) {
                arrayList.add(rs.getLong("id"));
            }

            conn.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return arrayList.toArray(new Long[0]);
    }

    /**
     * The result holds the stored item under item and its price under price. With no matching row
     * it stays empty, and if several rows share the id the last row's price is kept.
     */
    public FileConfiguration getItemFromShop(UUID seller, long ID) {
        FileConfiguration item = new YamlConfiguration();
        try {
            connectToDb();
            String sql = String.format("SELECT * FROM `shop_%s` WHERE id = %d", seller.toString(), ID);
            pst = conn.prepareStatement(sql);
            rs = pst.executeQuery();

            while(rs.next()) {
                item.loadFromString(rs.getString("item"));
                item.set("price", rs.getInt("price"));
            }

            conn.close();
        } catch (SQLException | InvalidConfigurationException e) {
            e.printStackTrace();
        }

        return item;
    }

    public void updateItemInShop(UUID seller, long ID, ItemStack item) {
        try {
            connectToDb();
            FileConfiguration fc = new YamlConfiguration();
            fc.set("item", item);
            pst = conn.prepareStatement(String.format("UPDATE `shop_%s` SET `item` = ? WHERE id = ?", seller.toString()));
            pst.setString(1, fc.saveToString());
            pst.setLong(2, ID);
            pst.executeUpdate();
            conn.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the item row first, then counts a purchase only when buyer and seller differ, so
     * taking from one's own shop leaves purchases unchanged. removeItemFromShop closes the
     * connection and connectToDb below opens a new one.
     */
    public void buyItem(UUID seller, long ID, UUID buyer) {

        removeItemFromShop(seller, ID);
        if(!seller.equals(buyer)) {
            try {
                connectToDb();
                String sql = String.format("SELECT * FROM `shop_%s_details` WHERE `setting` = 'purchases'", seller.toString());
                int p = 0;
                pst = conn.prepareStatement(sql);
                rs = pst.executeQuery();

                while (rs.next()) {
                    if (rs.getString("setting").equalsIgnoreCase("purchases")) {
                        p = rs.getInt("value");
                    }
                }

                // Writes the stored count plus one, so 4 purchases becomes 5; if the purchases row
                // is missing p stays 0 and the UPDATE changes no row.
                sql = String.format("UPDATE `shop_%s_details` SET `value` = %d WHERE `setting` = 'purchases'", seller.toString(), p+1);
                pst = conn.prepareStatement(sql);
                pst.executeUpdate();


            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns one shops entry per purchases row found in any table whose name contains both shop_
     * and _details, pairing that count with the seller's name; a details table without a purchases
     * row adds nothing.
     */
    public shops[] listShops() {

        ArrayList<shops> sh = new ArrayList<>();
        int purchases = 0;

        try {
            connectToDb();
            DatabaseMetaData md = conn.getMetaData();
            rs = md.getTables(null, null, "%", null);

            while (rs.next()) {
                if(rs.getString(3).contains("_details") && rs.getString(3).contains("shop_")) {

                    // The second underscore-separated part must parse as a UUID; if not,
                    // UUID.fromString throws IllegalArgumentException, which the SQLException
                    // catch does not handle.
                    String sellerName = Bukkit.getOfflinePlayer(UUID.fromString(rs.getString(3).split("_")[1])).getName();

                    String sql = String.format("SELECT * FROM `%s`", rs.getString(3));

                    pst = conn.prepareStatement(sql);

                    // A separate result set lets rs keep its place in the table listing while each
                    // details table is read.
                    ResultSet rs1 = pst.executeQuery();

                    while (rs1.next()) {
                        if(rs1.getString("setting").equalsIgnoreCase("purchases")) {
                            purchases = rs1.getInt("value");

                            shops s = new shops(purchases, sellerName);

                            sh.add(s);

                        }
                    }
                }
            }
            conn.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return sh.toArray(new shops[0]);

    }

    /**
     * The item and tradeTo columns each hold a YAML document keyed item, as addTrade writes them,
     * so one configuration is reloaded for each column.
     */
    public tradeItem[] getTrades() {
        ArrayList<tradeItem> items = new ArrayList<>();
        YamlConfiguration f = new YamlConfiguration();
        try {
            connectToDb();
            String sql = "SELECT * FROM `trades`";
            pst = conn.prepareStatement(sql);
            rs = pst.executeQuery();

            while (rs.next()) {
                tradeItem item = new tradeItem();
                item.ID = rs.getLong("id");
                f.loadFromString(rs.getString("item"));
                item.item = f.getItemStack("item");
                f.loadFromString(rs.getString("tradeTo"));
                item.tradeTo = f.getItemStack("item");
                item.trader = UUID.fromString(rs.getString("trader"));
                items.add(item);
            }
            conn.close();
        } catch (SQLException | InvalidConfigurationException e) {
            e.printStackTrace();
        }
        return items.toArray(new tradeItem[0]);
    }

    /**
     * Leaves the connection open, which trade needs because it calls this while still reading its
     * own result set.
     */
    public void addQueue(UUID player, ItemStack item) {
        YamlConfiguration f = new YamlConfiguration();
        try {
            connectToDb();
            f.set("item", item);
            String sql = "INSERT INTO `tradequeue` (`player`, `item`) VALUES (?, ?)";
            pst = conn.prepareStatement(sql);
            pst.setString(1, player.toString());
            pst.setString(2, f.saveToString());
            pst.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void removeQueue(UUID player, ItemStack item) {
        YamlConfiguration f = new YamlConfiguration();
        try {
            connectToDb();
            // LIMIT 1 deletes at most one row, so two identical queued stacks need two calls.
            String sql = "DELETE FROM `tradequeue` WHERE `player` = ? AND `item` = ? LIMIT 1";
            pst = conn.prepareStatement(sql);
            pst.setString(1, player.toString());
            f.set("item", item);
            // One row is matched on the exact serialized text, so the item must serialize just as
            // it did in addQueue.
            pst.setString(2, f.saveToString());
            pst.executeUpdate();
            conn.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The accepting player must be online: Bukkit.getPlayer returns null otherwise and the
     * inventory calls below would throw. Each row with the id is carried out, then removeTrade
     * deletes the trade, which it also does when no row matched.
     */
    public void trade(UUID player, long ID) {

        YamlConfiguration f = new YamlConfiguration();

        try {

            connectToDb();

                String sql = String.format("SELECT * FROM `trades` WHERE `id` = %d", ID);
                pst = conn.prepareStatement(sql);
                rs = pst.executeQuery();

                while (rs.next()) {
                    UUID trader = UUID.fromString(rs.getString("trader"));
                    f.loadFromString(rs.getString("item"));
                    ItemStack item = f.getItemStack("item");
                    f.loadFromString(rs.getString("tradeTo"));
                    ItemStack tradeTo = f.getItemStack("item");
                    OfflinePlayer tr = Bukkit.getOfflinePlayer(trader);
                    Player p = Bukkit.getPlayer(player);
                    // An offline trader gets tradeTo queued, an online trader receives it at once.
                    // Either way the accepting player gives up tradeTo and receives item. What
                    // does not fit into an inventory is queued for its player.
                    if (!tr.isOnline()) {
                        addQueue(trader, tradeTo);
                    } else {
                        for (ItemStack left : tr.getPlayer().getInventory().addItem(tradeTo).values())
                            addQueue(trader, left);
                    }
                    p.getInventory().removeItem(tradeTo);
                    for (ItemStack left : p.getInventory().addItem(item).values())
                        addQueue(player, left);
                }
            removeTrade(ID);
        }catch(SQLException | InvalidConfigurationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the trade under item.ID as given. Setting item a second time replaces the first
     * stack, so each column receives a one-key document.
     */
    public void addTrade(tradeItem item) {
        YamlConfiguration f = new YamlConfiguration();
        try {
            connectToDb();
            String sql = "INSERT INTO `trades` (`id`, `trader`, `item`, `tradeTo`) VALUES (?, ?, ?, ?)";
            pst = conn.prepareStatement(sql);
            pst.setLong(1, item.ID);
            pst.setString(2, item.trader.toString());
            f.set("item", item.item);
            pst.setString(3, f.saveToString());
            f.set("item", item.tradeTo);
            pst.setString(4, f.saveToString());
            pst.executeUpdate();
            conn.close();


        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void removeTrade(long ID) {
        try {
            connectToDb();
            String sql = String.format("DELETE FROM `trades` WHERE `id` = %d", ID);
            pst = conn.prepareStatement(sql);
            pst.executeUpdate();

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when no row has the id or the query fails before the first row; if several rows
     * share the id, the last one is returned.
     */
    public tradeItem getTradeItem(long ID) {
        YamlConfiguration f = new YamlConfiguration();
        tradeItem item = null;
        try {

            connectToDb();
            String sql = "SELECT * FROM `trades` WHERE `id` = " + ID;
            pst = conn.prepareStatement(sql);
            rs = pst.executeQuery();

            while (rs.next()) {
                item = new tradeItem();
                item.ID = rs.getLong("id");
                f.loadFromString(rs.getString("item"));
                item.item = f.getItemStack("item");
                f.loadFromString(rs.getString("tradeTo"));
                item.tradeTo = f.getItemStack("item");
                item.trader = UUID.fromString(rs.getString("trader"));

            }
            conn.close();

        } catch (SQLException | InvalidConfigurationException e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Returns every queued stack for the player without deleting any; removeQueue removes them one
     * row at a time.
     */
    public ItemStack[] getQueue(UUID player) {
        YamlConfiguration f = new YamlConfiguration();
        ArrayList<ItemStack> items = new ArrayList<>();
        try {
            connectToDb();
            String sql = String.format("SELECT * FROM `tradequeue` WHERE `player` = '%s'", player.toString());
            pst = conn.prepareStatement(sql);
            rs = pst.executeQuery();

            while(rs.next()) {
                f.loadFromString(rs.getString("item"));
                items.add(f.getItemStack("item"));
            }
        } catch (SQLException | InvalidConfigurationException e) {
            e.printStackTrace();
        }
        return items.toArray(new ItemStack[0]);
    }


    /**
     * Holds one trade: trade gives item to the accepting player and tradeTo, taken from that
     * player, to trader; ID is the row key in trades.
     */
    public static class tradeItem {
        public ItemStack item;
        public ItemStack tradeTo;
        public UUID trader;
        public long ID;

        public tradeItem() {

        }

        public tradeItem(ItemStack item, ItemStack tradeTo, UUID trader, long ID) {
            this.item = item;
            this.tradeTo = tradeTo;
            this.trader = trader;
            this.ID = ID;
        }
    }

    /**
     * Both CREATE statements share one try, so if trades already exists the resulting exception
     * also skips tradequeue in that call; other SQL errors are printed.
     */
    public void createTables() throws MySQLSyntaxErrorException {

        try {
            connectToDb();

            try {
                // The tables are created in the database the config names.
                String sql = "CREATE TABLE `trades` " +
                        "( " +
                        "`id` BIGINT(11) NOT NULL , " +
                        "`trader` VARCHAR(255) NOT NULL , " +
                        "`item` VARCHAR(255) NOT NULL , " +
                        "`tradeTo` VARCHAR(255) NOT NULL " +
                        ") ENGINE = InnoDB;";

                pst = conn.prepareStatement(sql);
                pst.executeUpdate();

                sql = "CREATE TABLE `tradequeue` " +
                        "( " +
                        "`player` VARCHAR(255) NOT NULL , " +
                        "`item` VARCHAR(255) NOT NULL " +
                        ") ENGINE = InnoDB";

                pst = conn.prepareStatement(sql);
                pst.executeUpdate();

            } catch (MySQLSyntaxErrorException ignored) {
                // tables already exist
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

    }
}
