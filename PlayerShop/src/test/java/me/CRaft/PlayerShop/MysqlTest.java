/*
 * Runs the shop and trade commands with mysql.use true against a MySQL-protocol database reached
 * through JDBC, and checks the rows the plugin leaves behind alongside messages and inventories.
 * Before each test every table is dropped and the server is started fresh with Steve and Alex
 * online, so IDs and table counts begin from nothing. The helpers db and query open a new
 * connection per call, and query flattens each row into one string so results compare as list
 * text. Each shop lives in a table named shop_ plus the owner's UUID, with a _details companion,
 * and trades sit in the trades and tradequeue tables.
 */
package me.CRaft.PlayerShop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The shop and trade jobs with mysql.use true, on the MariaDB server that .ci/mariadb sets up
 * (settings: playershop.mysql.host, playershop.mysql.port).
 */
public class MysqlTest extends StandInHarness {
    /**
     * Both settings fall back to a local server on the default port when the system properties are
     * absent.
     */
    static final String HOST = System.getProperty("playershop.mysql.host", "127.0.0.1");
    static final String PORT = System.getProperty("playershop.mysql.port", "3306");

    Connection db() throws SQLException {
        // Database, user and password are fixed and match the mysql block written into config.yml;
        // the URL turns SSL off.
        return DriverManager.getConnection("jdbc:mysql://" + HOST + ":" + PORT + "/playershop?useSSL=false", "playershop", "playershop");
    }

    List<String> query(String sql) throws SQLException {
        List<String> rows = new ArrayList<>();
        try (Connection c = db(); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
            while (rs.next()) {
                StringBuilder row = new StringBuilder();
                // Columns are joined with | in column order; a NULL column shows as the text null.
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) row.append(i > 1 ? "|" : "").append(rs.getString(i));
                rows.add(row.toString());
            }
        }
        return rows;
    }

    @BeforeEach
    public void emptyDatabase() throws Exception {
        try (Connection c = db(); Statement s = c.createStatement()) {
            // SHOW TABLES is read on its own connection first, then each table is dropped by name
            // in backticks, because shop table names contain the hyphens of a UUID.
            for (String table : query("SHOW TABLES")) s.execute("DROP TABLE `" + table + "`");
        }
        write("plugins/PlayerShop/config.yml", "localization: en-US", "cfgver: 5", "shop_price: 1000", "upgrade_price: 500",
                "npc_price: 200", "LastID: 0", "lastTradeID: 0", "mysql:", "  use: true", "  hostname: " + HOST, "  port: " + PORT,
                "  database: playershop", "  user: playershop", "  password: playershop");
        start();
        // Steve gets 20 diamonds, which the inventory checks below count down from.
        run("join Steve", "join Alex", "balance Steve 5000", "balance Alex 300", "give Steve diamond 20");
    }

    String table(String player) {
        return "shop_" + server.player(player).getUniqueId();
    }

    @Test
    public void shopJobsRunThroughTheDatabase() throws Exception {
        run("Steve /shop create", "Steve /shop add diamond 5 100");
        // The shop table and its _details table both match the prefix, giving 2.
        assertEquals(2, query("SHOW TABLES LIKE '" + table("Steve") + "%'").size());
        assertSent("Steve", PREFIX + "§2You offered for sale $100 for 5 pieces of DIAMOND! with ID: 1");
        assertEquals("[1|100]", query("SELECT id, price FROM `" + table("Steve") + "`").toString());
        // Listing IDs still come from LastID in config.yml, not from the database.
        assertEquals(1, yaml("config.yml").getInt("LastID"));

        run("Alex /shop visit Steve", "click Alex 0");
        assertSent("Alex", PREFIX + "§2You have successfully bought 5 of DIAMOND from Steve! Price: $100.");
        assertTrue(inventory("Alex").contains("0: DIAMOND x5"));
        assertEquals("[]", query("SELECT id FROM `" + table("Steve") + "`").toString());
        assertEquals("[1]", query("SELECT value FROM `" + table("Steve") + "_details` WHERE setting = 'purchases'").toString());
        run("balance Steve");
        // 5000 - 1000 for the shop + 100 from Alex's purchase = 4100.
        assertPrinted("balance of Steve: 4100.0");

        run("Alex /shop");
        clear();
        run("open Alex");
        assertPrinted("0: CHEST x1 \"§6Steve\" [§4Purchases: 1]");

        // Listing ID 2 takes 3 diamonds and removing it returns them, so 20 - 5 sold = 15 remain.
        run("Steve /shop add diamond 3 10", "Steve /shop remove Steve 2");
        assertSent("Steve", PREFIX + "§2You removed item with ID: 2");
        assertTrue(inventory("Steve").contains("DIAMOND x15"));
        assertEquals("[]", query("SELECT id FROM `" + table("Steve") + "`").toString());
        // A second removal of the same ID finds no row.
        run("Steve /shop remove Steve 2");
        assertSent("Steve", PREFIX + "§4This item is not for sale in your shop!");

        run("Steve /shop upgrade");
        assertSent("Steve", PREFIX + "§2You upgraded your shop successfully!");
        assertEquals("[2]", query("SELECT value FROM `" + table("Steve") + "_details` WHERE setting = 'level'").toString());

        // Deleting the shop drops both of its tables.
        run("join Admin op", "Admin /shop delete Steve");
        assertEquals(0, query("SHOW TABLES LIKE '" + table("Steve") + "%'").size());

        run("join Bob2", "balance Bob2 5000", "Bob2 /shop create", "give Bob2 diamond 107");
        // 107 one-diamond listings span several pages of the visit window; slot 53 goes forward
        // and slot 45 goes back, as the titles show.
        for (int i = 0; i < 107; i++) run("Bob2 /shop add diamond 1 1");
        run("Alex /shop visit Bob2", "click Alex 53", "click Alex 53");
        assertEquals("§6Bob2's shop (Page: 3)", server.player("Alex").getOpenInventory().getTitle());
        run("click Alex 45");
        assertEquals("§6Bob2's shop (Page: 2)", server.player("Alex").getOpenInventory().getTitle());
    }

    @Test
    public void managementWindowsReadAndChangeTheDatabase() throws Exception {
        run("Steve /shop create", "Steve /shop add diamond 10 100", "give Steve emerald 30");
        ManagementTest.openMenu(server);
        run("click Steve 0");
        // Button 1 of the option window shows the current amount read from the row.
        assertEquals("[§2Current: 10]", server.player("Steve").getOpenInventory().getTopInventory().getItem(1).getItemMeta().getLore().toString());
        run("click Steve 1");
        // The amount window shows the listed item in slot 2.
        assertEquals(Material.DIAMOND, server.player("Steve").getOpenInventory().getTopInventory().getItem(2).getType());
        ManagementTest.openMenu(server);
        run("click Steve 0", "click Steve 0", "click Steve 1");
        assertSent("Steve", PREFIX + "§2Shop item updated successfully!");
        // The item column holds the serialized stack, so a substring check finds the new material.
        assertTrue(query("SELECT item FROM `" + table("Steve") + "`").get(0).contains("EMERALD"));
        assertEquals(20, count("Steve", Material.DIAMOND));
        // 10 diamonds back and 10 emeralds out leave 20 of each.
        assertEquals(20, count("Steve", Material.EMERALD));
    }

    @Test
    public void tradeJobsRunThroughTheDatabase() throws Exception {
        run("give Alex dirt 10", "Steve /trade add diamond 2 dirt 3", "Steve /trade add diamond 4 dirt 1");
        // The seven characters after 'type: ' in the serialized item column are exactly DIAMOND.
        assertEquals("[1|DIAMOND, 2|DIAMOND]", query("SELECT id, SUBSTRING(item, LOCATE('type: ', item) + 6, 7) FROM trades").toString());
        // The two trades hold 6 diamonds away: 20 - 6 = 14.
        assertTrue(inventory("Steve").contains("DIAMOND x14"));

        run("Alex /trade");
        clear();
        run("open Alex");
        assertPrinted("0: DIAMOND x2 [§6ID: 1, §6Offered: Steve, §6Trade to: 3 pc(s) of DIRT]");
        run("click Alex 0");
        assertTrue(inventory("Alex").contains("DIAMOND x2"));
        assertTrue(inventory("Steve").contains("DIRT x3"));
        // The accepted trade's row is gone; only ID 2 remains.
        assertEquals("[2]", query("SELECT id FROM trades").toString());

        clear();
        run("Alex /trade remove 2");
        // This refusal comes without the prefix and is the only message Alex gets.
        assertEquals(Arrays.asList("§4You can't remove other player's trade offer!"), sent("Alex"));
        run("Steve /trade remove 2");
        assertSent("Steve", PREFIX + "§2Trade remove successfully! ID: 2");
        // Removing trade 2 returns its 4 diamonds: 14 + 4 = 18.
        assertTrue(inventory("Steve").contains("DIAMOND x18"));
        assertEquals("[]", query("SELECT id FROM trades").toString());

        // Accepting while Steve is offline queues his 2 dirt in tradequeue; on join he gets them
        // (3 + 2 = 5) and the row is deleted.
        run("Steve /trade add diamond 1 dirt 2", "quit Steve", "Alex /trade 3");
        assertEquals(1, query("SELECT player FROM tradequeue").size());
        run("join Steve");
        assertTrue(inventory("Steve").contains("DIRT x5"));
        assertEquals("[]", query("SELECT player FROM tradequeue").toString());

        // Enough stone to leave Steve no free slot, so the emerald queued for him cannot be handed
        // over on join and its row stays.
        run("give Alex emerald 1", "Steve /trade add diamond 1 emerald 1", "give Steve stone 2304", "quit Steve", "Alex /trade 4");
        clear();
        // An unknown trade ID sends Alex nothing.
        run("Alex /trade 99", "join Steve");
        assertEquals("[]", sent("Alex").toString());
        assertEquals(1, query("SELECT player FROM tradequeue").size());
    }

    @Test
    public void namedItemsFitTheShopTable() throws Exception {
        // 30 copies of the nine-letter word with 29 spaces make a 299-character display name.
        String name = String.join(" ", java.util.Collections.nCopies(30, "Excalibur"));
        run("Steve /shop create", "hand Steve diamond_sword 1 " + name, "Steve /shop add hand 1 100");
        // The listing row is stored even with the long serialized item.
        assertEquals("[1]", query("SELECT id FROM `" + table("Steve") + "`").toString());
    }
}
