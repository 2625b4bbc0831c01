package me.CRaft.PlayerShop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.Test;

/** The windows of ShopManagement, which no command opens: openGUI is called by reflection. */
public class ManagementTest extends StandInHarness {

    /** Steve lists 10 of his 20 diamonds as ID 1 and 2 of his 30 emeralds as ID 2, and opens the menu. */
    private void steveManages() throws Exception {
        start();
        run("join Steve", "balance Steve 5000", "Steve /shop create", "give Steve diamond 20", "give Steve emerald 30",
                "Steve /shop add diamond 10 100", "Steve /shop add emerald 2 5");
        clear();
        openMenu();
    }

    private void openMenu() throws Exception {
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
        assertEquals("§4Shop Management Menu", title());
        assertEquals("ID: 2 §4(Click to modify this item)", window().getItem(1).getItemMeta().getDisplayName());
        assertEquals(Arrays.asList("§5Item: EMERALD", "§5Pieces: 2", "§5Price: $5"), window().getItem(1).getItemMeta().getLore());

        run("click Steve 1");
        assertEquals("§4Select an option! (Item ID: 2)", title());
        assertEquals("§4Change Item", window().getItem(0).getItemMeta().getDisplayName());
        assertEquals("§4Change Amount", window().getItem(1).getItemMeta().getDisplayName());
        assertEquals("§4Change Price", window().getItem(2).getItemMeta().getDisplayName());
        assertEquals("§4Delete this item", window().getItem(3).getItemMeta().getDisplayName());

        run("click Steve 2");
        assertSent("Steve", PREFIX + "§2To change the price use '/shop price 2 <price>' command!");
    }

    @Test
    public void changeItemSwapsTheListingForTheClickedMaterial() throws Exception {
        steveManages();
        run("click Steve 0", "click Steve 0");
        assertEquals("§4Select Item! (ID: 1)", title());
        assertEquals(new ItemStack(Material.EMERALD, 28), window().getItem(1));

        run("click Steve 1");
        assertSent("Steve", PREFIX + "§2Shop item updated successfully!");
        assertEquals(new ItemStack(Material.EMERALD, 10), shop("Steve").getItemStack("1.item"));
        assertEquals(20, count("Steve", Material.DIAMOND));
        assertEquals(18, count("Steve", Material.EMERALD));
    }

    @Test
    public void changeAmountMovesTheDifference() throws Exception {
        steveManages();
        run("click Steve 0", "click Steve 1");
        assertEquals("§4Adjust new amount! (ID: 1)", title());

        run("click Steve 4", "click Steve 3", "click Steve 8");
        assertSent("Steve", PREFIX + "§2You changed the item's amount successfully!");
        assertEquals(16, shop("Steve").getItemStack("1.item").getAmount());
        assertEquals(4, count("Steve", Material.DIAMOND));

        openMenu();
        run("click Steve 0", "click Steve 1", "click Steve 0", "click Steve 1", "click Steve 1", "click Steve 8");
        assertEquals(9, shop("Steve").getItemStack("1.item").getAmount());
        assertEquals(11, count("Steve", Material.DIAMOND));
    }

    @Test
    public void deleteGivesTheListingBack() throws Exception {
        steveManages();
        // removeItem asks hasPlayedBefore, which a player's first session does not have yet.
        run("quit Steve", "join Steve");
        openMenu();
        run("click Steve 0", "click Steve 3");
        assertSent("Steve", PREFIX + "§2You removed item with ID: 1");
        assertEquals(20, count("Steve", Material.DIAMOND));
        assertNull(shop("Steve").get("1"));
        assertEquals(1, shop("Steve").getInt("items_on_sale"));
    }
}
