/*
 * Routes clicks in the shop management menus by their view titles, and carries the listing ID
 * between menus inside those titles. A click on a listing in the management menu opens the option
 * menu for its ID. In the option menu, a button opens the item picker or the amount selector,
 * prints the price command, or deletes the listing. A click in the item picker swaps the listing's
 * item for the clicked one. Each ID is recovered by splitting the title on spaces and stripping
 * the closing parenthesis.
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
    public void onInvClick(InventoryClickEvent e) {
        Player p = (Player) e.getWhoClicked();
        ItemStack item = e.getCurrentItem();
        String invName = e.getView().getTitle();

        if(e.getCurrentItem() == null) return;
        if(e.getView().getTitle().equals("§4Shop Management Menu") && item.hasItemMeta() && e.getClickedInventory() == e.getInventory()) {
            // The ID is the second word of the display name built in getPlayerShop. For example,
            // "ID: 7 §4(Click to modify this item)" gives 7. The player's own items below the
            // menu are not listings.
            long ID = Long.parseLong(item.getItemMeta().getDisplayName().split(" ")[1]);
            e.setCancelled(true);
            p.closeInventory();
            itemManageMenu(p,ID);
        } else if(invName.contains("§4Select an option!") && item.hasItemMeta()) {
            if(item.getItemMeta().getDisplayName().equals("§4Change Item")) {
                // The option menu title looks like "§4Select an option! (Item ID: 7)". Its sixth
                // word is "7)", and turning ')' into 'a' then removing every 'a' leaves "7".
                long ID = Long.parseLong(invName.split(" ")[5].replace(')','a').replaceAll("a",""));
                e.setCancelled(true);
                p.closeInventory();
                selectItem(p,ID);
            } else if(item.getItemMeta().getDisplayName().equals("§4Change Amount")) {
                long ID = Long.parseLong(invName.split(" ")[5].replace(')','a').replaceAll("a",""));
                e.setCancelled(true);
                p.closeInventory();
                // A new selectAmount builds the amount menu for this ID and then opens it.
                new selectAmount(p,ID).open();
            } else if(item.getItemMeta().getDisplayName().equals("§4Change Price")) {
                long ID = Long.parseLong(invName.split(" ")[5].replace(')','a').replaceAll("a",""));
                e.setCancelled(true);
                p.closeInventory();
                p.sendMessage("§f[§4Player§6Shop§f] §2To change the price use '/shop price " + ID + " <price>' command!");
            } else if(item.getItemMeta().getDisplayName().equals("§4Delete this item")) {
                e.setCancelled(true);
                p.closeInventory();
                long ID = Long.parseLong(invName.split(" ")[5].replace(')','a').replaceAll("a",""));
                // Deletion goes through ShopFunc, with the clicker's own name given as the shop
                // owner.
                new ShopFunc(main).removeItem(p,ID,p.getName());
            }
        } else if(invName.contains("§4Select Item!")) {
            sql = main.getConfig().getBoolean("mysql.use");
            // Here the title looks like "§4Select Item! (ID: 7)", so the ID is taken from the
            // fourth word.
            long ID = Long.parseLong(invName.split(" ")[3].replace(')','a').replaceAll("a",""));
            changeItem(p,ID,item);
            e.setCancelled(true);
            p.closeInventory();
        }
    }

}
