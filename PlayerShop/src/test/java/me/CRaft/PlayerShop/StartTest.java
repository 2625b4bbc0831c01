/*
 * Checks a normal start: the console success line, the plugin being enabled, and the executor and
 * tab completer classes of /shop and /trade. It then checks that /shop create answers with the
 * price formatted as $1,000.
 */
package me.CRaft.PlayerShop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class StartTest extends StandInHarness {

    @Test
    public void enablesWithItsCommandsAndAnswersShopCreate() throws Exception {
        start();
        assertPrinted("console: " + PREFIX + "§2Enabled successfully!");
        assertTrue(server.getPluginManager().getPlugin("PlayerShop").isEnabled());
        // The classes are compared by simple name, so renaming cmd_shop, cmd_trade or TabComplete
        // breaks these asserts.
        assertEquals("cmd_shop", server.getPluginCommand("shop").getExecutor().getClass().getSimpleName());
        assertEquals("cmd_trade", server.getPluginCommand("trade").getExecutor().getClass().getSimpleName());
        assertEquals("TabComplete", server.getPluginCommand("shop").getTabCompleter().getClass().getSimpleName());

        run("join Steve", "balance Steve 5000", "Steve /shop create");
        assertSent("Steve", PREFIX + "§2You successfully created a shop for $1,000");
    }
}
