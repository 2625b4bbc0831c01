/*
 * Tests /trade, where a player offers an item stack in return for another. Offers are kept in
 * trade.yml under numeric IDs counted by lastTradeID in config.yml. Items owed to offline players
 * or to full inventories go to tradeQueue.yml under the player's name. steveOffers creates trade
 * 1, taking 4 of Steve's 10 diamonds. assertTraded checks Alex's side of trade 1 once it has been
 * accepted.
 */
package me.CRaft.PlayerShop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

public class TradeTest extends StandInHarness {

    /** Steve (10 diamonds) offers 4 diamonds for 6 emeralds as trade 1; Alex holds 10 emeralds. */
    private void steveOffers() throws Exception {
        start();
        // Steve offers 4 diamonds for 6 emeralds; this is trade 1, and Steve keeps 6.
        run("join Steve", "join Alex", "give Steve diamond 10", "give Alex emerald 10", "Steve /trade add diamond 4 emerald 6");
        clear();
    }

    private void assertTraded() {
        // Alex paid 6 of 10 emeralds, leaving 4, and received the 4 offered diamonds.
        assertEquals(4, count("Alex", Material.EMERALD));
        assertEquals(4, count("Alex", Material.DIAMOND));
        assertNull(yaml("trade.yml").get("1"));
    }

    @Test
    public void offerShowsInTradesWindowAndClickAcceptsIt() throws Exception {
        steveOffers();
        assertEquals(6, count("Steve", Material.DIAMOND));
        assertEquals(1, yaml("config.yml").getLong("lastTradeID"));
        assertEquals(new ItemStack(Material.EMERALD, 6), yaml("trade.yml").getItemStack("1.tradeTo"));

        run("Alex /trade");
        assertEquals("§6Trades", server.player("Alex").getOpenInventory().getTitle());
        Inventory trades = server.player("Alex").getOpenInventory().getTopInventory();
        assertEquals(4, trades.getItem(0).getAmount());
        assertEquals(Arrays.asList("§6ID: 1", "§6Offered: Steve", "§6Trade to: 6 pc(s) of EMERALD"),
                trades.getItem(0).getItemMeta().getLore());

        // With one offer only slot 0 is filled. This checks that clicking empty slot 10 makes the
        // server print no "Could not pass event" line.
        run("give Alex diamond_sword 1 Excalibur", "click Alex 10");
        assertFalse(out().contains("Could not pass event"));
        // Clicking the offer accepts it, and Steve receives the 6 emeralds.
        run("click Alex 0");
        assertSent("Alex", PREFIX + "§2Your trade is successful! ID: 1");
        assertTraded();
        assertEquals(6, count("Steve", Material.EMERALD));
    }

    @Test
    public void tradeByIdNeedsTheWantedItemsAndANumber() throws Exception {
        steveOffers();
        // Expected replies in order: "abc" is not a number; Alex's "/trade 99" sends Alex nothing;
        // "remove x" is not a number; "remove 99" reports success; the three bad adds (text count,
        // misspelt item, misspelt wanted item) each get the usage line. No new ID is used.
        run("Alex /trade abc", "Alex /trade 99", "Steve /trade remove x", "Steve /trade remove 99",
                "Steve /trade add diamond x emerald 6", "Steve /trade add diamnd 4 emerald 6", "Steve /trade add diamond 4 emerld 6");
        assertEquals(Arrays.asList(PREFIX + "§4The ID is always number, not chararcter(s)"), sent("Alex"));
        String usage = PREFIX + "§4Usage: /trade add <item/hand> <pcs> <tradeTo> <pcs>";
        assertEquals(Arrays.asList(PREFIX + "§4The ID is always number, not chararcter(s)", PREFIX + "§2Trade remove successfully! ID: 99",
                usage, usage, usage), sent("Steve"));
        assertEquals(1, yaml("config.yml").getLong("lastTradeID"));

        run("give Steve emerald 1");
        clear();
        // Steve holds 1 emerald, not the 6 wanted, so accepting is refused and the emerald stays.
        run("Steve /trade 1");
        assertEquals(Arrays.asList(PREFIX + "§4You don't have the item!"), sent("Steve"));
        assertEquals(1, count("Steve", Material.EMERALD));

        // Steve had 1 emerald and receives 6, so he ends with 7.
        run("Alex /trade 1");
        assertEquals(Arrays.asList(PREFIX + "§2Your trade is successful! ID: 1"), sent("Alex"));
        assertTraded();
        assertEquals(7, count("Steve", Material.EMERALD));
    }

    @Test
    public void removeGivesItemBackOnlyToOwnerOrOperator() throws Exception {
        steveOffers();
        // The refusal for a non-owner has no PREFIX.
        run("Alex /trade remove 1");
        assertEquals(Arrays.asList("§4You can't remove other player's trade offer!"), sent("Alex"));
        assertEquals(0, count("Alex", Material.DIAMOND));

        run("Steve /trade remove 1");
        assertSent("Steve", PREFIX + "§2Trade remove successfully! ID: 1");
        assertEquals(10, count("Steve", Material.DIAMOND));
        assertNull(yaml("trade.yml").get("1"));

        // The new offer takes ID 2. An operator's remove returns the 4 diamonds to the operator,
        // not to Steve.
        run("Steve /trade add diamond 4 emerald 6", "join Op op", "Op /trade remove 2");
        assertEquals(4, count("Op", Material.DIAMOND));
        assertNull(yaml("trade.yml").get("2"));
    }

    @Test
    public void offlineOffererGetsWantedItemsOnNextJoin() throws Exception {
        steveOffers();
        // Steve is offline when Alex accepts, so his 6 emeralds are queued and then delivered on
        // his next join, which also deletes his queue key.
        run("quit Steve", "Alex /trade 1");
        assertTraded();
        assertEquals(new ItemStack(Material.EMERALD, 6), yaml("tradeQueue.yml").getList("Steve").get(0));

        run("join Steve");
        assertEquals(6, count("Steve", Material.EMERALD));
        assertNull(yaml("tradeQueue.yml").get("Steve"));
    }

    @Test
    public void offerTakesItsAmountFromAnyStacksAndFullInventoriesGetTheRestQueued() throws Exception {
        steveOffers();
        // Steve's 6 plain diamonds and 2 named ones make 8, and the offer of 8 takes both stacks.
        run("give Steve diamond 2 Shiny", "Steve /trade add diamond 8 emerald 1");
        assertEquals(0, count("Steve", Material.DIAMOND));

        // Steve's 2304 stone fills all 36 slots. Alex's 2240 stone is 35 stacks, and with the
        // emerald stack that is also full, since paying 6 of 10 keeps the slot. So both sides are
        // queued, and Steve's rejoin with a full inventory leaves his queue in place.
        run("give Steve stone 2304", "give Alex stone 2240", "Alex /trade 1");
        assertEquals(4, count("Alex", Material.EMERALD));
        assertEquals(Arrays.asList(new ItemStack(Material.DIAMOND, 4)), yaml("tradeQueue.yml").getList("Alex"));
        assertEquals(Arrays.asList(new ItemStack(Material.EMERALD, 6)), yaml("tradeQueue.yml").getList("Steve"));
        run("quit Steve", "join Steve");
        assertEquals(Arrays.asList(new ItemStack(Material.EMERALD, 6)), yaml("tradeQueue.yml").getList("Steve"));
    }

    @Test
    public void tradesWindowShowsAtMost54Offers() throws Exception {
        start();
        run("join Steve", "give Steve diamond 55");
        // 55 offers are created, but the window has only 54 slots, the size of a six-row chest.
        for (int i = 0; i < 55; i++) run("Steve /trade add diamond 1 dirt 1");
        run("Steve /trade");
        assertEquals(54, server.player("Steve").getOpenInventory().getTopInventory().getSize());
    }
}
