/*
 * Drives the shop NPC commands with the Citizens plugin the test server provides, checking
 * messages, balances and the list the npcs console command prints. The standin.plugins property
 * picks which plugins the server loads; it is cleared after every test so that a later test gets
 * the default set.
 */
package me.CRaft.PlayerShop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Shop NPCs with the stand-in Citizens: /shop npc create|delete and right-clicking one. */
public class NpcTest extends StandInHarness {

    @AfterEach
    public void clearSettings() {
        System.clearProperty("standin.plugins");
    }

    @Test
    public void npcCostsItsPriceAndOpensItsShopForOthersUntilDeleted() throws Exception {
        start();
        // 1200 covers the 1000 shop and the 200 NPC exactly, leaving 0.
        run("join Steve", "balance Steve 1200", "Steve /shop create", "give Steve diamond 5",
                "Steve /shop add diamond 5 100", "Steve /shop npc create");
        assertSent("Steve", PREFIX + "§2You create a shop NPC for $200!");
        run("balance Steve", "npcs");
        assertPrinted("balance of Steve: 0.0");
        assertPrinted("npc 0: §2Steve's shop at ");
        // Alex right-clicks NPC 0 and sees Steve's shop window.
        run("join Alex", "npc Alex 0", "open Alex");
        assertPrinted("§6Steve's shop (54 slots)");
        assertPrinted("  0: DIAMOND x5 [§6ID: §21, §6Price: §2100]");
        run("Steve /shop npc delete");
        assertSent("Steve", PREFIX + "§2You deleted your shop NPC successfully!");
        clear();
        run("npcs");
        assertFalse(out().contains("npc 0"), out());
    }

    @Test
    public void npcCommandsRefuseWithoutShopMoneyOrWhenOneExistsOrNoneDoes() throws Exception {
        start();
        run("join Alex", "balance Alex 5000", "Alex /shop npc create");
        assertSent("Alex", PREFIX + "§4You can't create a shop NPC without a shop!");
        // A delete with no NPC is refused, then 1100 - 1000 leaves 100, below the 200 NPC price.
        run("join Steve", "balance Steve 1100", "Steve /shop create", "Steve /shop npc delete", "Steve /shop npc create");
        assertSent("Steve", PREFIX + "§4You don't have a shop NPC!");
        assertSent("Steve", PREFIX + "§4You don't have enough money to create a shop NPC!");
        // With 500 the first create costs 200 and the second is refused, leaving one NPC and 300.
        run("balance Steve 500", "Steve /shop npc create", "Steve /shop npc create", "npcs");
        assertSent("Steve", PREFIX + "§4You already have a shop NPC!");
        assertEquals(1, server.output.stream().filter(l -> l.startsWith("npc ")).count());
        clear();
        run("balance Steve");
        assertPrinted("balance of Steve: 300.0");
    }

    @Test
    public void withoutCitizensNpcsAreDisabled() throws Exception {
        // Loading only Vault and CrazyAdvancements leaves Citizens out.
        System.setProperty("standin.plugins", "Vault,CrazyAdvancements");
        start();
        assertPrinted("console: " + PREFIX + "§4Citizens2 not found on this server! NPCs are disabled!");
        run("join Steve", "balance Steve 5000", "Steve /shop create", "Steve /shop npc create");
        assertSent("Steve", PREFIX + "§4NPCs are disabled!");
    }
}
