// Stand-in for the Bukkit API (README.md): only the members that PlayerShop and the stand-in server call.
package org.bukkit.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.permissions.Permission;

/**
 * An online player, made by the server at each join. What the player is sent goes to the
 * server's output.
 */
public class Player implements HumanEntity, OfflinePlayer, CommandSender {
    private final String name;
    private final UUID uuid;
    private final boolean playedBefore;
    private final Consumer<String> out;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Map<String, Boolean> permissions = new HashMap<>();
    private boolean op;
    private boolean online = true;
    private InventoryView view;

    public Player(String name, UUID uuid, boolean op, boolean playedBefore, Consumer<String> out) {
        this.name = name;
        this.uuid = uuid;
        this.op = op;
        this.playedBefore = playedBefore;
        this.out = out;
    }

    @Override
    public String getName() { return name; }
    @Override
    public UUID getUniqueId() { return uuid; }
    @Override
    public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }
    @Override
    public Player getPlayer() { return online ? this : null; }
    @Override
    public boolean hasPlayedBefore() { return playedBefore; }
    @Override
    public boolean isOp() { return op; }
    public PlayerInventory getInventory() { return inventory; }
    public Location getLocation() { return new Location(0, 64, 0); }

    @Override
    public void sendMessage(String message) {
        out.accept(message);
    }

    public void setPermission(String permission, boolean value) { permissions.put(permission, value); }

    /** A value set for the player, else the plug-in's default for it, else operators only. */
    @Override
    public boolean hasPermission(String permission) {
        if (permissions.containsKey(permission)) return permissions.get(permission);
        Permission perm = Bukkit.getPluginManager().getPermission(permission);
        return perm == null ? op : perm.getDefault().getValue(op);
    }

    public InventoryView openInventory(Inventory inventory) {
        view = new InventoryView(this, inventory);
        return view;
    }

    /** The open window, or null when none is open. */
    public InventoryView getOpenInventory() { return view; }

    public void closeInventory() { view = null; }
}
