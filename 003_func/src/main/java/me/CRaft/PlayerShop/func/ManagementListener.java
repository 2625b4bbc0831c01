/*
 * Handles clicks in the shop management menus, moving a player from the listing overview to a
 * per-item options menu and then to the chosen edit. Each step closes the current inventory and
 * continues through methods inherited from ShopManagement, passing along the item ID. That ID is
 * recovered from text: from the clicked item's display name in the overview, and from a fixed word
 * of the inventory title in the option and item-select menus. These parsers therefore depend on
 * the exact wording of those titles.
 */
package me.CRaft.PlayerShop.func;

import me.CRaft.PlayerShop.PlayerShop;
import me.CRaft.PlayerShop.func.Shop.ShopFunc;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class ManagementListener extends ShopManagement implements Listener {

    public ManagementListener(PlayerShop main) {
        super(main);
    }

    @EventHandler
    public void onInvClick(final InventoryClickEvent e) {
        final Player p = (Player) e.getWhoClicked();
        final ItemStack item = e.getCurrentItem();
        final String invName = e.getView().getTitle();
        if(e.getCurrentItem()==null) {
            return;
        }
        if (e.getView().getTitle().equals("§4Shop Management Menu") && item.hasItemMeta() && e.getClickedInventory() == e.getInventory()) {
                // The item ID is the second space-separated word of the display name, for example
                // "Item 12" gives 12. The player's own items below the menu are not listings.
                final  long ID = Long.parseLong(item.getItemMeta().getDisplayName().split(" ")[1]);
            e.setCancelled(true);
            p.closeInventory();
            itemManageMenu(p, ID);
        } else if (invName.contains("§4Select an option!") && item.hasItemMeta()) {
            if (item.getItemMeta().getDisplayName().equals("§4Change Item")) {
                // the item ID is read from the title, with the closing parenthesis stripped
                final long ID = Long.parseLong(invName.split(" ")[5].replace(')', 'a').replaceAll("a", ""));
                e.setCancelled(true);
                p.closeInventory();
                selectItem(p, ID);
            } else if (item.getItemMeta().getDisplayName().equals("§4Change Amount")) {
                // Same parse as above; for example, a sixth title word "12)" becomes "12aa" after
                // the replace, then "12", giving ID 12.
                final long ID = Long.parseLong(invName.split(" ")[5].replace(')', 'a').replaceAll("a", ""));
                e.setCancelled(true);
                p.closeInventory();
                // Amount changes go through a dedicated menu object rather than a chat command,
                // unlike the price.
                ShopManagement.selectAmount menu = new selectAmount(p, ID);
                    menu.open();
            } else if (item.getItemMeta().getDisplayName().equals("§4Change Price")) {
                final long ID = Long.parseLong(invName.split(" ")[5].replace(')', 'a').replaceAll("a", ""));
                e.setCancelled(true);
                p.closeInventory();
               // The price is not edited in a menu; the player is instead told the command, with
               // the ID already filled in.
               p.sendMessage("§f[§4Player§6Shop§f] §2To change the price use \'/shop price "+ID+" <price>\' command!");
            } else if (item.getItemMeta().getDisplayName().equals("§4Delete this item")) {
                    e.setCancelled(true);
                    p.closeInventory();
                    final long ID = Long.parseLong(invName.split(" ")[5].replace(')', 'a').replaceAll("a", ""));
                    final ShopFunc shop = new ShopFunc(main);
                    // Removal is handed to ShopFunc, with the clicking player's name given as the
                    // owner name.
                    shop.removeItem(p, ID, p.getName());
            }
        } else if (invName.contains("§4Select Item!")) {
            // The inherited sql flag is refreshed from the "mysql.use" config entry before
            // changeItem runs.
            sql = main.getConfig().getBoolean("mysql.use");
            // In this title the ID is the fourth word rather than the sixth; a word "7)" gives 7.
            final long ID = Long.parseLong(invName.split(" ")[3].replace(')', 'a').replaceAll("a", ""));
            // The clicked stack is passed to changeItem as is; no inventory check is made here, so
            // a stack from the player's own inventory is accepted.
            changeItem(p, ID,item);
            e.setCancelled(true);
            p.closeInventory();
        }
    }
}
