/*
 * Opens the ShopManagement menu for Steve by loading the class through the PlayerShop plugin's
 * class loader and calling openGUI reflectively. The tests then drive the menu with click commands
 * and check window titles, button items, sent messages, the shop file and Steve's inventory.
 * Clicks lead from the listing menu to an option window and on to the item, amount or delete
 * actions, so each test replays that path from openMenu. The static openMenu is shared with the
 * MySQL tests, which open the same windows against a database.
 */
package me.CRaft.PlayerShop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.Test;

import standin.server.StandInServer;

/** The windows of ShopManagement, which no command opens: openGUI is called by reflection. */
public class ManagementTest extends StandInHarness {

    /** Steve lists 10 of his 20 diamonds as ID 1 and 2 of his 30 emeralds as ID 2, and opens the menu. */
    private void steveManages() throws Exception {
        start();
        run("join Steve", "balance Steve 5000", "Steve /shop create", "give Steve diamond 20", "give Steve emerald 30",
                "Steve /shop add diamond 10 100", "Steve /shop add emerald 2 5");
        clear();
        openMenu(server);
    }

    /**
     * Loading through the plugin's own class loader finds the class the running plugin uses; the
     * constructor takes the plugin's class as its one parameter.
     */
    static void openMenu(StandInServer server) throws Exception {
        Plugin plugin = server.getPluginManager().getPlugin("PlayerShop");
        Class<?> management = plugin.getClass().getClassLoader().loadClass("me.CRaft.PlayerShop.func.ShopManagement");
        Object gui = management.getConstructor(plugin.getClass()).newInstance(plugin);
        management.getMethod("openGUI", Player.class).invoke(gui, server.player("Steve"));
    }

    private Inventory window() {
        return server.player("Steve").getOpenInventory().getTopInventory();
    }

    private String title() {
        return server.player("Steve").getOpenInventory().getTitle();
    }

    @Test
    public void menuListsListingsAndOpensTheirOptions() throws Exception {
        steveManages();
        // An unrelated named apple in the inventory and a click on slot 29 must not make the event
        // handler fail.
        run("give Steve apple 1 Lucky", "click Steve 29");
        assertFalse(out().contains("Could not pass event"));
        assertEquals("§4Shop Management Menu", title());
        // Slot 0 holds ID 1 and slot 1 holds ID 2, in listing order.
        assertEquals("ID: 2 §4(Click to modify this item)", window().getItem(1).getItemMeta().getDisplayName());
        assertEquals(Arrays.asList("§5Item: EMERALD", "§5Pieces: 2", "§5Price: $5"), window().getItem(1).getItemMeta().getLore());

        run("click Steve 1");
        assertEquals("§4Select an option! (Item ID: 2)", title());
        assertEquals("§4Change Item", window().getItem(0).getItemMeta().getDisplayName());
        assertEquals("§4Change Amount", window().getItem(1).getItemMeta().getDisplayName());
        assertEquals("§4Change Price", window().getItem(2).getItemMeta().getDisplayName());
        assertEquals("§4Delete this item", window().getItem(3).getItemMeta().getDisplayName());

        // Change Price only points to the command, with the item's ID filled in.
        run("click Steve 2");
        assertSent("Steve", PREFIX + "§2To change the price use '/shop price 2 <price>' command!");
    }

    @Test
    public void changeItemSwapsTheListingForTheClickedMaterial() throws Exception {
        steveManages();
        // The first click opens the options for ID 1, the second picks Change Item.
        run("click Steve 0", "click Steve 0");
        assertEquals("§4Select Item! (ID: 1)", title());
        // The pick window shows Steve's own items: 30 emeralds less the 2 listed leaves 28.
        assertEquals(new ItemStack(Material.EMERALD, 28), window().getItem(1));

        run("click Steve 1");
        assertSent("Steve", PREFIX + "§2Shop item updated successfully!");
        // The new item keeps the listing's amount of 10; the diamonds come back (20) and 10
        // emeralds go (28 - 10 = 18).
        assertEquals(new ItemStack(Material.EMERALD, 10), shop("Steve").getItemStack("1.item"));
        assertEquals(20, count("Steve", Material.DIAMOND));
        assertEquals(18, count("Steve", Material.EMERALD));
    }

    @Test
    public void changeItemWithAFullInventoryKeepsTheListing() throws Exception {
        steveManages();
        // 64 dirt in hand plus 2176 given, 35 stacks in all, leave no room to return the 10
        // diamonds, so the swap is refused and nothing moves.
        run("hand Steve dirt 64", "give Steve dirt 2176", "click Steve 0", "click Steve 0", "click Steve 1");
        assertEquals(new ItemStack(Material.DIAMOND, 10), shop("Steve").getItemStack("1.item"));
        assertEquals(28, count("Steve", Material.EMERALD));
    }

    @Test
    public void changeAmountMovesTheDifference() throws Exception {
        steveManages();
        run("click Steve 0", "click Steve 1");
        assertEquals("§4Adjust new amount! (ID: 1)", title());

        // These buttons raise the amount from 10 to 16, and the 6 extra diamonds leave the
        // inventory: 10 - 6 = 4.
        run("click Steve 4", "click Steve 3", "click Steve 8");
        assertSent("Steve", PREFIX + "§2You changed the item's amount successfully!");
        assertEquals(16, shop("Steve").getItemStack("1.item").getAmount());
        assertEquals(4, count("Steve", Material.DIAMOND));

        openMenu(server);
        // Lowering to 9 (16 - 7) gives 7 back: 4 + 7 = 11.
        run("click Steve 0", "click Steve 1", "click Steve 0", "click Steve 1", "click Steve 1", "click Steve 8");
        assertEquals(9, shop("Steve").getItemStack("1.item").getAmount());
        assertEquals(11, count("Steve", Material.DIAMOND));
    }

    @Test
    public void changeAmountTakesOrGivesExactlyTheDifference() throws Exception {
        steveManages();
        // 2 diamonds in hand and 10 further on: +6 takes 6 of the 12.
        run("give Steve diamond 64", "hand Steve diamond 2", "click Steve 0", "click Steve 1", "click Steve 4", "click Steve 3", "click Steve 8");
        assertEquals(16, shop("Steve").getItemStack("1.item").getAmount());
        assertEquals(6, count("Steve", Material.DIAMOND));

        // A third listing, ID 3, takes all 3 dirt and leaves Steve none, so raising it is refused
        // and it stays at 3.
        run("give Steve dirt 3", "Steve /shop add dirt 3 1");
        openMenu(server);
        run("click Steve 2", "click Steve 1", "click Steve 3", "click Steve 8");
        assertSent("Steve", PREFIX + "§4You don't have enough item to change shop item's amount!");
        assertEquals(3, shop("Steve").getItemStack("3.item").getAmount());
        openMenu(server);
        // Lowering it by 1 returns one dirt.
        run("click Steve 2", "click Steve 1", "click Steve 1", "click Steve 8");
        assertEquals(2, shop("Steve").getItemStack("3.item").getAmount());
        assertEquals(1, count("Steve", Material.DIRT));
    }

    @Test
    public void deleteGivesTheListingBack() throws Exception {
        steveManages();
        // removeItem asks hasPlayedBefore, which a player's first session does not have yet.
        run("quit Steve", "join Steve");
        openMenu(server);
        // Option slot 3 deletes the listing: all 10 diamonds return, the ID 1 section goes and one
        // listing remains.
        run("click Steve 0", "click Steve 3");
        assertSent("Steve", PREFIX + "§2You removed item with ID: 1");
        assertEquals(20, count("Steve", Material.DIAMOND));
        assertNull(shop("Steve").get("1"));
        assertEquals(1, shop("Steve").getInt("items_on_sale"));
    }
}
