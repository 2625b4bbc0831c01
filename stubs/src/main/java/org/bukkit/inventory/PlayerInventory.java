// Stand-in for the Bukkit API (README.md): only the members that PlayerShop and the stand-in server call.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;

/** 36 slots; slot 0 is the hand. */
public class PlayerInventory extends Inventory {
    public PlayerInventory() {
        super(InventoryType.PLAYER, 36, "Inventory");
    }

    /** The live stack in hand, or an air stack when the hand is empty. */
    public ItemStack getItemInMainHand() {
        ItemStack is = getItem(0);
        return is == null ? new ItemStack(Material.AIR, 0) : is;
    }

    public void setItemInMainHand(ItemStack item) { setItem(0, item); }
}
