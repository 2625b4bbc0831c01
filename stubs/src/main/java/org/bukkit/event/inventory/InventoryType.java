// Stand-in for the Bukkit API (README.md): only the members that PlayerShop and the stand-in server call.
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST(27), HOPPER(5), PLAYER(36);

    private final int size;

    InventoryType(int size) { this.size = size; }

    public int getDefaultSize() { return size; }
}
