/*
 * Covers the chest windows: the listing window opened by /shop visit, buying by clicking a slot,
 * paging past 53 listings, and the /shop popularity list. steveSells builds Steve's shop with the
 * given number of upgrades and one-diamond listings priced 1..n, so listing ID equals price. It
 * also brings Alex online with 500. window() and display() read the player's open view after run()
 * has acted on it.
 */
package me.CRaft.PlayerShop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

public class ShopWindowsTest extends StandInHarness {

    /** Steve's shop with the given number of upgrades and a 1-diamond listing at price N for N = 1..listings. */
    private void steveSells(int upgrades, int listings) throws Exception {
        start();
        run("join Steve", "balance Steve 5000", "Steve /shop create", "give Steve diamond 64");
        // The upgrades run before any listing is added, so the shop already has its level when the
        // listings go in.
        for (int i = 0; i < upgrades; i++) run("Steve /shop upgrade");
        for (int i = 1; i <= listings; i++) run("Steve /shop add diamond 1 " + i);
        run("join Alex", "balance Alex 500");
        clear();
    }

    private InventoryView window(String player) {
        return server.player(player).getOpenInventory();
    }

    private String display(String player, int slot) {
        // This throws a NullPointerException if the slot is empty or has no item meta.
        return window(player).getTopInventory().getItem(slot).getItemMeta().getDisplayName();
    }

    @Test
    public void visitShowsListingsAndClickBuys() throws Exception {
        start();
        run("join Steve", "balance Steve 5000", "Steve /shop create", "give Steve diamond 20",
                "Steve /shop add diamond 5 100", "join Alex", "balance Alex 500", "Alex /shop visit Steve");
        assertEquals("§6Steve's shop", window("Alex").getTitle());
        ItemStack listing = window("Alex").getTopInventory().getItem(0);
        assertEquals(Material.DIAMOND, listing.getType());
        assertEquals(5, listing.getAmount());
        assertEquals(Arrays.asList("§6ID: §21", "§6Price: §2100"), listing.getItemMeta().getLore());

        // Clicking the listing buys it: Alex goes 500 → 400, Steve 4000 → 4100, the listing key is
        // removed and purchases becomes 1.
        run("click Alex 0");
        assertSent("Alex", PREFIX + "§2You have successfully bought 5 of DIAMOND from Steve! Price: $100.");
        assertEquals(400, balance("Alex"));
        assertEquals(4100, balance("Steve"));
        assertEquals(5, count("Alex", Material.DIAMOND));
        assertNull(shop("Steve").get("1"));
        assertEquals(0, shop("Steve").getInt("items_on_sale"));
        assertEquals(1, shop("Steve").getInt("purchases"));
    }

    @Test
    public void buyerWithAFullInventoryHasTheItemQueued() throws Exception {
        steveSells(0, 1);
        // 2304 stone is 36 stacks of 64 and fills every storage slot, so the bought diamond is
        // saved in tradeQueue.yml under Alex's name.
        run("give Alex stone 2304", "Alex /shop visit Steve", "click Alex 0");
        assertEquals(Arrays.asList(new ItemStack(Material.DIAMOND, 1)), yaml("tradeQueue.yml").getList("Alex"));
    }

    @Test
    public void ownListingBoughtBackCountsNoPurchase() throws Exception {
        steveSells(0, 1);
        // Buying back your own listing returns the diamond (63 + 1 = 64) and removes the listing,
        // but leaves purchases at 0.
        run("Steve /shop visit Steve", "click Steve 0");
        assertEquals(64, count("Steve", Material.DIAMOND));
        assertNull(shop("Steve").get("1"));
        assertEquals(0, shop("Steve").getInt("purchases"));
    }

    @Test
    public void buyerWithoutThePriceBuysNothing() throws Exception {
        steveSells(0, 1);
        // The price of 1 is more than a balance of 0, so the listing stays on sale.
        run("balance Alex 0", "Alex /shop visit Steve", "click Alex 0");
        assertSent("Alex", PREFIX + "§4You don't have enough money to buy this item!");
        assertEquals(0, count("Alex", Material.DIAMOND));
        assertEquals(1, shop("Steve").getInt("items_on_sale"));
    }

    @Test
    public void starsPageThroughMoreThan53Listings() throws Exception {
        steveSells(3, 54);
        // The 55th add leaves Steve's 64 - 54 = 10 diamonds untouched, so it is refused. Of the 54
        // listings, 53 fill slots 0 to 52 and slot 53 holds the next-page button.
        run("Steve /shop add diamond 1 55", "Alex /shop visit Steve");
        assertEquals(10, count("Steve", Material.DIAMOND));
        assertEquals("§2Next page!", display("Alex", 53));

        // Page 2 starts with ID 54 in slot 0 and has its previous-page button in slot 45.
        run("click Alex 53");
        assertEquals("§6Steve's shop (Page: 2)", window("Alex").getTitle());
        assertEquals("§6ID: §254", window("Alex").getTopInventory().getItem(0).getItemMeta().getLore().get(0));
        assertEquals("§2Previous page!", display("Alex", 45));

        run("click Alex 45");
        assertEquals("§6Steve's shop", window("Alex").getTitle());
        assertEquals("§6ID: §253", window("Alex").getTopInventory().getItem(52).getItemMeta().getLore().get(0));

        // After returning to page 2, slot 0 is ID 54, bought at its price of $54.
        run("click Alex 53", "click Alex 0");
        assertSent("Alex", PREFIX + "§2You have successfully bought 1 of DIAMOND from Steve! Price: $54.");
        assertNull(shop("Steve").get("54"));
    }

    @Test
    public void shopsListPutsMostPurchasesFirstAndOpensTheShop() throws Exception {
        start();
        // With no shops the reply has no PREFIX.
        run("join Alex", "Alex /shop");
        assertSent("Alex", "§4There is no shops! [W.I.P]");

        // Steve buys Alex's emeralds, so Alex has 1 purchase and is listed before Steve, who has
        // 0.
        run("join Steve", "balance Steve 5000", "Steve /shop create", "balance Alex 5000", "Alex /shop create",
                "give Alex emerald 5", "Alex /shop add emerald 5 10", "Steve /shop visit Alex", "click Steve 0", "Steve /shop");
        assertEquals("§6Shops (TOP18 by Popularity)", window("Steve").getTitle());
        assertEquals("§6Alex", display("Steve", 0));
        assertEquals(Arrays.asList("§4Purchases: 1"), window("Steve").getTopInventory().getItem(0).getItemMeta().getLore());
        assertEquals("§6Steve", display("Steve", 1));

        // Slot 1 holds Steve's head, and clicking it opens his shop window.
        run("click Steve 1");
        assertEquals("§6Steve's shop", window("Steve").getTitle());
    }
}
