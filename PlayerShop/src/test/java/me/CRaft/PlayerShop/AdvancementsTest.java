/*
 * Drives a test server through joins, shop commands, plugin reloads and restarts, then reads each
 * player's playershop advancement lines from the console command adv and from the
 * CrazyAdvancements progress YAML files. The helper adv clears the captured output before each
 * query, so a result only ever comes from that query's own lines. Most checks come after a join
 * and a wait, the point at which the tests expect progress to be brought in line with the shop
 * file.
 */
package me.CRaft.PlayerShop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.junit.jupiter.api.Test;

/** The PlayerShop advancement tab: what earns each advancement, and its progress files. */
public class AdvancementsTest extends StandInHarness {
    /**
     * Steve's UUID in the offline-mode form, the MD5-based name UUID of "OfflinePlayer:" plus the
     * name, which names both his shop file and his progress file.
     */
    static final String STEVE = UUID.nameUUIDFromBytes("OfflinePlayer:Steve".getBytes(StandardCharsets.UTF_8)).toString();

    /** The player's line for playershop:KEY as `adv` prints it, without "advancement ". */
    private String adv(String player, String key) {
        // Clearing first keeps lines from earlier commands out of the search.
        clear();
        run("adv " + player);
        for (String line : server.output) {
            // substring(12) drops the 12 characters of "advancement " so the result starts at
            // playershop:; when no line matches the method returns null, which then fails the
            // assertEquals it feeds.
            if (line.startsWith("advancement playershop:" + key + " ")) return line.substring(12);
        }
        return null;
    }

    @Test
    public void tabIsRegisteredAndAShopOwnerGetsIntoBusinessOnJoin() throws Exception {
        start();
        // Steve's shop is created, then a rejoin and a wait of 10 let the join bring his progress
        // in; Alex joins with no shop as the contrast case.
        run("join Steve", "balance Steve 5000", "Steve /shop create", "quit Steve", "join Steve", "join Alex", "wait 10");
        // On a join, root is shown but not granted, unlike after the reload in the next test.
        assertEquals("playershop:root \"PlayerShop\" 0/1", adv("Steve", "root"));
        assertEquals("playershop:get_a_shop \"Get into business\" 1/1 granted", adv("Steve", "get_a_shop"));
        assertEquals("playershop:ten_sells \"10 sold items Club\" 0/10", adv("Steve", "ten_sells"));
        assertEquals("playershop:ten_thousand_sells \"10 THOUSAAAND!!!\" 0/10000", adv("Steve", "ten_thousand_sells"));
        // max_level counts the shop level, 1 for a new shop, towards 4.
        assertEquals("playershop:max_level \"Maximalist\" 1/4", adv("Steve", "max_level"));
        assertEquals("playershop:get_a_shop \"Get into business\" 0/1", adv("Alex", "get_a_shop"));
    }

    @Test
    public void playersOnlineWhenThePluginEnablesGetTheTabAndTheirProgress() throws Exception {
        start();
        run("join Steve", "balance Steve 5000", "Steve /shop create");
        // A reload with Steve online; his pending join task is cancelled by the disable.
        PluginManager pm = server.getPluginManager();
        Plugin shop = pm.getPlugin("PlayerShop");
        Plugin crazy = pm.getPlugin("CrazyAdvancements");
        // The shop plugin goes down before CrazyAdvancements and comes up after it, so it is never
        // running while the advancement plugin is down.
        pm.disablePlugin(shop);
        pm.disablePlugin(crazy);
        pm.enablePlugin(crazy);
        pm.enablePlugin(shop);
        // Here root is granted as well, and the saved file already records it as 1 right after the
        // enable.
        assertEquals("playershop:root \"PlayerShop\" 1/1 granted", adv("Steve", "root"));
        assertEquals("playershop:get_a_shop \"Get into business\" 1/1 granted", adv("Steve", "get_a_shop"));
        YamlConfiguration saved = YamlConfiguration.loadConfiguration(
                new File(dir, "plugins/CrazyAdvancements/progress/" + STEVE + ".yml"));
        assertEquals(1, saved.getInt("playershop:root"));
    }

    @Test
    public void aSaleToAnotherPlayerRaisesTheSellersTenSalesProgress() throws Exception {
        start();
        // Two listings of 5 diamonds each take shop IDs 1 and 2; Alex then buys the one in slot 0.
        run("join Steve", "balance Steve 5000", "Steve /shop create", "give Steve diamond 10",
                "Steve /shop add diamond 5 100", "Steve /shop add diamond 5 100", "wait 10",
                "join Alex", "balance Alex 500", "Alex /shop visit Steve", "click Alex 0");
        // Progress counts purchases, not items: buying 5 diamonds moves it by 1.
        assertEquals("playershop:ten_sells \"10 sold items Club\" 1/10", adv("Steve", "ten_sells"));
        // Steve buying from his own shop empties the last listing but leaves purchases at 1 and
        // his progress unchanged.
        run("Steve /shop visit Steve", "click Steve 0");
        assertEquals("playershop:ten_sells \"10 sold items Club\" 1/10", adv("Steve", "ten_sells"));
        assertEquals(1, yaml("shop/" + STEVE + ".yml").getInt("purchases"));
        assertEquals(0, yaml("shop/" + STEVE + ".yml").getInt("items_on_sale"));
    }

    @Test
    public void salesAdvancementsFollowThePurchasesCountOnJoin() throws Exception {
        // A shop file written before start with 12 purchases; the join grants ten_sells at 12/10,
        // while 10000 stays out of reach.
        write("plugins/PlayerShop/shop/" + STEVE + ".yml", "level: 1", "items_on_sale: 0", "purchases: 12");
        start();
        run("join Steve", "wait 10");
        assertEquals("playershop:ten_sells \"10 sold items Club\" 12/10 granted", adv("Steve", "ten_sells"));
        assertEquals("playershop:ten_thousand_sells \"10 THOUSAAAND!!!\" 12/10000", adv("Steve", "ten_thousand_sells"));
    }

    @Test
    public void aLevelFourShopEarnsMaximalistOnTheNextJoin() throws Exception {
        start();
        // 2500 covers the 1000 shop and three 500 upgrades, ending at level 4 with nothing left.
        run("join Steve", "balance Steve 2500", "Steve /shop create", "Steve /shop upgrade", "Steve /shop upgrade",
                "Steve /shop upgrade", "quit Steve", "join Steve", "wait 10");
        assertEquals(4, yaml("shop/" + STEVE + ".yml").getInt("level"));
        assertEquals("playershop:max_level \"Maximalist\" 4/4 granted", adv("Steve", "max_level"));
    }

    @Test
    public void progressIsSavedOnQuitAndLoadedOnJoinAfterARestart() throws Exception {
        start();
        // The wait after the quit gives the progress save time to reach the file.
        run("join Steve", "balance Steve 5000", "Steve /shop create", "wait 10", "quit Steve", "wait 5");
        YamlConfiguration saved = YamlConfiguration.loadConfiguration(
                new File(dir, "plugins/CrazyAdvancements/progress/" + STEVE + ".yml"));
        assertEquals(1, saved.getInt("playershop:get_a_shop"));
        server.stop();
        // Without the shop, only the saved progress can grant it again.
        assertTrue(data("shop/" + STEVE + ".yml").delete());
        // The second start reloads from the same directory, so the progress file is still there.
        start();
        run("join Steve", "wait 10");
        assertEquals("playershop:get_a_shop \"Get into business\" 1/1 granted", adv("Steve", "get_a_shop"));
    }
}
