/*
 * Drives the /shop command through scripted lines on StandInServer and checks the messages sent,
 * console output, Vault balances, inventories and the YAML files under plugins/PlayerShop. Every
 * test calls start(), directly or through steveWithShop, before run(). clear() empties the
 * recorded output, so later asserts only see what follows it. Shop files are named by the owner's
 * UUID and are read back through shop(). The balances imply a create price of 1000: 5000 becomes
 * 4000.
 */
package me.CRaft.PlayerShop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

public class ShopCommandsTest extends StandInHarness {
    private static final String USAGE = PREFIX + "§4Usage: /shop add <item/hand> <pieces> <price>";

    /** Starts the server with Steve online, 5000 in hand and a shop of his own. */
    private void steveWithShop() throws Exception {
        start();
        // The shop is created from a balance of 5000, which leaves 4000. The clear on the next
        // line hides these lines from the caller's asserts.
        run("join Steve", "balance Steve 5000", "Steve /shop create");
        clear();
    }

    @Test
    public void shopAListsEveryMessageAndOtherConsoleCommandsAreRefused() throws Exception {
        start();
        clear();
        run("console /shop a");
        // The console form of "/shop a" prints one line per declared field of Strings, with the
        // placeholders left unfilled ($0, 1, 2, 3). That is why the line count is compared with
        // the field count.
        assertEquals(Strings.class.getDeclaredFields().length, server.output.size());
        assertPrinted("console: §2You offered for sale $0 for 1 pieces of 2! with ID: 3");
        assertPrinted("console: §4This is the item has been sold or it was nothing!");

        clear();
        // Any other subcommand from the console is refused with the player-only message.
        run("console /shop create");
        assertEquals("console: " + PREFIX + "§4Use command as player!", out());
    }

    @Test
    public void tabCompletesSubCommandsThenHandAndHeldMaterials() throws Exception {
        start();
        run("join Steve", "give Steve diamond 20", "give Steve stone 3");
        clear();
        // After "/shop " the fixed subcommand list is offered. After "/shop add " it is HAND
        // followed by the materials Steve holds, in the order they were given.
        run("tab Steve /shop ", "tab Steve /shop add ");
        assertEquals("tab: [add, visit, remove, delete, upgrade]\ntab: [HAND, DIAMOND, STONE]", out());
    }

    @Test
    public void createChargesShopPriceOnce() throws Exception {
        steveWithShop();
        assertEquals(4000, balance("Steve"));
        assertEquals(1, shop("Steve").getInt("level"));

        // A second create is refused and charges nothing, so the balance stays at 4000.
        run("Steve /shop create");
        assertSent("Steve", PREFIX + "§4You already have a shop!");
        assertEquals(4000, balance("Steve"));
    }

    @Test
    public void createWithoutShopPriceMakesNoShop() throws Exception {
        start();
        // Steve has no balance set, and Alex's 999 is one short of the 1000 price, so both are
        // refused.
        run("join Steve", "join Alex", "balance Alex 999", "Steve /shop create", "Alex /shop create");
        assertSent("Steve", PREFIX + "§4You don't have enough money for create a shop!");
        assertSent("Alex", PREFIX + "§4You don't have enough money for create a shop!");
        assertEquals(999, balance("Alex"));
        // File.list() returns null for a missing folder, so this line also requires the shop
        // folder to exist when there are no shops.
        assertEquals(0, data("shop").list().length);
    }

    @Test
    public void addListsPiecesUnderNextIdAndTakesThem() throws Exception {
        start();
        YamlConfiguration config = yaml("config.yml");
        // LastID is seeded after a first start. steveWithShop then restarts on the same folder, so
        // the next listing gets ID 41 + 1 = 42.
        config.set("LastID", 41);
        config.save(data("config.yml"));
        steveWithShop();
        run("give Steve diamond 20", "Steve /shop add diamond 5 100");
        assertSent("Steve", PREFIX + "§2You offered for sale $100 for 5 pieces of DIAMOND! with ID: 42");
        assertPrinted("broadcast: " + PREFIX + "§6Steve offered for sale at $100 for 5 pieces of DIAMOND. ID: 42");
        assertEquals(15, count("Steve", Material.DIAMOND));

        // The hand form takes from the held stack: 10 emeralds minus 4 leaves 6, and the listing
        // gets ID 43.
        run("hand Steve emerald 10", "Steve /shop add hand 4 20");
        assertEquals(6, count("Steve", Material.EMERALD));
        assertEquals(43, yaml("config.yml").getLong("LastID"));
        YamlConfiguration shop = shop("Steve");
        assertEquals(new ItemStack(Material.DIAMOND, 5), shop.getItemStack("42.item"));
        assertEquals(100, shop.getInt("42.price"));
        assertEquals(new ItemStack(Material.EMERALD, 4), shop.getItemStack("43.item"));
        assertEquals(2, shop.getInt("items_on_sale"));

        // The hand stack of 3 named "Shiny" loses 2. The material form then takes all 66 from the
        // 70 plain ingots, leaving 4 plain and 1 Shiny, which makes 5.
        run("hand Steve gold_ingot 3 Shiny", "give Steve gold_ingot 70", "Steve /shop add hand 2 5", "Steve /shop add gold_ingot 66 5");
        assertEquals(5, count("Steve", Material.GOLD_INGOT));
        assertTrue(inventory("Steve").contains("GOLD_INGOT x1 \"Shiny\""));
    }

    @Test
    public void addRefusesWithoutShopItemsPermissionOrRightArguments() throws Exception {
        start();
        run("join Alex", "give Alex diamond 20", "Alex /shop add diamond 5 100");
        assertSent("Alex", PREFIX + "§4You don't have shop!");

        run("join Steve", "balance Steve 5000", "Steve /shop create", "give Steve diamond 20");
        clear();
        // Expected replies in order: emerald is not held, the price is missing (usage), the piece
        // count is 0 (usage), and the permission was revoked. None of these takes items or uses an
        // ID, so LastID stays 0.
        run("Steve /shop add emerald 5 100", "Steve /shop add diamond 5", "Steve /shop add diamond 0 100",
                "perm Steve playershop.sell false", "Steve /shop add diamond 5 100");
        assertEquals(PREFIX + "§4No such item/block in your inventory!", sent("Steve").get(0));
        assertEquals(USAGE, sent("Steve").get(1));
        assertEquals(USAGE, sent("Steve").get(2));
        assertEquals(PREFIX + "§4You don't have permission to use this command!", sent("Steve").get(3));
        assertEquals(20, count("Steve", Material.DIAMOND));
        assertEquals(0, shop("Steve").getInt("items_on_sale"));
        assertEquals(0, yaml("config.yml").getLong("LastID"));
    }

    @Test
    public void removeGivesListingBackButNotAnUnlistedId() throws Exception {
        steveWithShop();
        // ID 7 was never listed, so the remove is refused and the 5 diamonds stay in the shop,
        // leaving 15 in hand.
        run("give Steve diamond 20", "Steve /shop add diamond 5 100", "Steve /shop remove Steve 7");
        assertSent("Steve", PREFIX + "§4This item is not for sale in your shop!");
        assertEquals(15, count("Steve", Material.DIAMOND));

        // The remove command names the owner before the ID. ID 1 is the first listing after LastID
        // 0, and removing it returns 5 diamonds: 15 + 5 = 20.
        run("Steve /shop remove Steve 1");
        assertSent("Steve", PREFIX + "§2You removed item with ID: 1");
        assertEquals(20, count("Steve", Material.DIAMOND));
        assertNull(shop("Steve").get("1"));
        assertEquals(0, shop("Steve").getInt("items_on_sale"));
    }

    @Test
    public void upgradeChargesUpToLevelFour() throws Exception {
        steveWithShop();
        // Three upgrades take the shop from level 1 to 4 and cost 1500 in total: 4000 - 2500.
        run("Steve /shop upgrade", "Steve /shop upgrade", "Steve /shop upgrade");
        assertEquals(4, shop("Steve").getInt("level"));
        assertEquals(2500, balance("Steve"));

        // Level 4 is the cap, so a fourth upgrade is refused without a charge.
        run("Steve /shop upgrade");
        assertSent("Steve", PREFIX + "§4Your shop already reached max level!");
        assertEquals(2500, balance("Steve"));
    }

    @Test
    public void upgradeWithoutMoneyKeepsLevel() throws Exception {
        steveWithShop();
        run("balance Steve 499", "Steve /shop upgrade");
        assertSent("Steve", PREFIX + "§4You don't have money for upgrade!");
        assertEquals(1, shop("Steve").getInt("level"));
    }

    @Test
    public void deleteIsForOperatorsEvenWithoutShopOfTheirOwn() throws Exception {
        steveWithShop();
        // Alex is not an operator. Level 1 is still readable afterwards, which shows the file
        // survived.
        run("join Alex", "Alex /shop delete Steve");
        assertSent("Alex", PREFIX + "§4You don't have permission to use this command!");
        assertEquals(1, shop("Steve").getInt("level"));

        // "op" joins the player as operator. The success message goes to Steve, the owner, not to
        // Op.
        run("join Op op", "Op /shop delete Steve");
        assertSent("Steve", PREFIX + "§2Shop deleted!");
        assertEquals(0, data("shop").list().length);

        run("Op /shop delete Steve");
        assertSent("Op", PREFIX + "§4You don't have shop!");

        // Op's shop is deleted while Op is offline, and the folder ends up empty. "Nobody" never
        // joined and gets the no-shop reply.
        run("balance Op 5000", "Op /shop create", "quit Op", "join Admin op");
        clear();
        run("Admin /shop delete Op", "Admin /shop delete Nobody");
        assertEquals(0, data("shop").list().length);
        assertSent("Admin", PREFIX + "§4You don't have shop!");
    }

    @Test
    public void convertRenamesFilesOfOnlinePlayersForOperatorsOnly() throws Exception {
        start();
        // These files are named by player name. Only Steve ever joins, so only his file is renamed
        // to the UUID form; Notch.yml stays.
        write("plugins/PlayerShop/shop/Steve.yml", "level: 2");
        write("plugins/PlayerShop/shop/Notch.yml", "level: 3");
        run("join Steve", "Steve /shop convert");
        assertSent("Steve", PREFIX + "§4Only OPs can use this command!");
        assertTrue(data("shop/Steve.yml").exists());

        run("join Op op", "Op /shop convert");
        assertSent("Op", PREFIX + "§4Player shop file names are converted to UUID!");
        assertFalse(data("shop/Steve.yml").exists());
        assertEquals(2, shop("Steve").getInt("level"));
        assertTrue(data("shop/Notch.yml").exists());
    }
}
