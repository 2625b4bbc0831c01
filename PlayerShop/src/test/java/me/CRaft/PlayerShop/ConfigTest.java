/*
 * Writes config.yml and localization files before start, then checks the messages players are
 * sent, the console lines logged, and the config.yml and config_old.yml left in the plugin folder.
 * The helper config writes a current cfgver 5 file with every key, varying only the language and
 * the metrics switch; the migration test writes a bare old-style file instead.
 */
package me.CRaft.PlayerShop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

/** config.yml at start: language, migration of an old file, keeping a current one, metrics. */
public class ConfigTest extends StandInHarness {

    /**
     * The prices 1000, 500 and 200 are the values the tests below expect in messages and balances.
     */
    private void config(String localization, boolean metrics) throws Exception {
        write("plugins/PlayerShop/config.yml", "localization: " + localization, "cfgver: 5", "metrics: " + metrics,
                "shop_price: 1000", "upgrade_price: 500", "npc_price: 200", "LastID: 0", "lastTradeID: 0",
                "mysql:", "  use: false", "  hostname: localhost", "  port: 3306", "  database: playershop",
                "  user: playershop", "  password: playershop");
    }

    @Test
    public void configuredLanguageFileGivesPlayersItsTexts() throws Exception {
        config("hu-HU", false);
        // Only two keys are provided, and both are picked up, with ${0} filled by the formatted
        // price $1,000.
        write("plugins/PlayerShop/localization/hu-HU.yml",
                "SHOP_CREATED: \"§2Sikeresen létrehoztál egy 'boltot' ${0} összegért\"",
                "PLAYER_ALREADY_HAVE_SHOP: '§4Már van boltod!'");
        start();
        run("join Steve", "balance Steve 5000", "Steve /shop create", "Steve /shop create");
        assertSent("Steve", PREFIX + "§2Sikeresen létrehoztál egy 'boltot' $1,000 összegért");
        assertSent("Steve", PREFIX + "§4Már van boltod!");
    }

    @Test
    public void unavailableLanguageFallsBackToEnglish() throws Exception {
        // An unknown code makes the plugin log an error and switch to en-US, and metrics then
        // report the fallback language rather than the configured one.
        config("xx-XX", true);
        start();
        assertPrinted("SEVERE: " + PREFIX + "§4The specified language is unavailable, language changed to en-US.");
        assertPrinted("INFO: [Metrics] used_language: en-US");
        run("join Steve", "balance Steve 5000", "Steve /shop create");
        assertSent("Steve", PREFIX + "§2You successfully created a shop for $1,000");
    }

    @Test
    public void metricsChartReportsTheConfiguredLanguage() throws Exception {
        config("en-GB", true);
        start();
        assertPrinted("INFO: [Metrics] used_language: en-GB");
    }

    @Test
    public void configWithoutCfgver5IsKeptAsOldAndItsSettingsCarriedOver() throws Exception {
        // With no cfgver key the file counts as old: it is kept as config_old.yml and its four
        // values move into a new cfgver 5 file, with defaults for the rest, such as npc_price 200
        // and en-US.
        write("plugins/PlayerShop/config.yml", "shop_price: 77", "upgrade_price: 55", "LastID: 9", "lastTradeID: 4");
        start();
        YamlConfiguration old = yaml("config_old.yml");
        assertEquals(77, old.getInt("shop_price"));
        assertFalse(old.contains("cfgver"));
        YamlConfiguration c = yaml("config.yml");
        assertEquals(5, c.getInt("cfgver"));
        assertEquals(77, c.getInt("shop_price"));
        assertEquals(55, c.getInt("upgrade_price"));
        assertEquals(9, c.getInt("LastID"));
        assertEquals(4, c.getInt("lastTradeID"));
        assertEquals(200, c.getInt("npc_price"));
        assertEquals("en-US", c.getString("localization"));
        run("join Steve", "balance Steve 5000", "Steve /shop create");
        // The carried-over shop_price of 77 is what creating a shop actually charges.
        assertSent("Steve", PREFIX + "§2You successfully created a shop for $77");
    }

    @Test
    public void freshConfigKeepsEveryKeyAcrossARestart() throws Exception {
        start();
        // With metrics false in the default config, no Metrics line is logged.
        assertFalse(out().contains("[Metrics]"));
        run("join Steve", "balance Steve 5000", "Steve /shop create", "give Steve diamond 5", "Steve /shop add diamond 5 100");
        assertSent("Steve", PREFIX + "§2You offered for sale $100 for 5 pieces of DIAMOND! with ID: 1");
        // A second start on the same folder must find a current file and leave no config_old.yml
        // behind.
        start();
        assertFalse(data("config_old.yml").exists());
        YamlConfiguration c = yaml("config.yml");
        assertEquals("en-US", c.getString("localization"));
        assertEquals(5, c.getInt("cfgver"));
        assertFalse(c.getBoolean("metrics"));
        assertEquals(1000, c.getInt("shop_price"));
        assertEquals(500, c.getInt("upgrade_price"));
        assertEquals(200, c.getInt("npc_price"));
        // LastID went from 0 to 1 with the one listing and survived the restart.
        assertEquals(1, c.getInt("LastID"));
        assertEquals(0, c.getInt("lastTradeID"));
        assertEquals(3306, c.getInt("mysql.port"));
        assertEquals("playershop", c.getString("mysql.password"));
        assertTrue(c.contains("mysql.use"));
    }
}
