// Stand-in for the Bukkit API (README.md): only the members that PlayerShop and the stand-in server call.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;

/**
 * Slots hold stacks. As CraftBukkit's mirrors do, getItem, getContents and the iterator hand out
 * the live stacks, so changing their amount changes the inventory; a stack set to 0 or to air
 * leaves its slot empty. setItem, setContents and addItem store copies.
 */
public class Inventory implements Iterable<ItemStack> {
    private final InventoryType type;
    private final ItemStack[] items;
    final String title;

    public Inventory(InventoryType type, int size, String title) {
        this.type = type;
        this.items = new ItemStack[size];
        this.title = title;
    }

    public InventoryType getType() { return type; }
    public int getSize() { return items.length; }

    public ItemStack getItem(int index) {
        ItemStack is = items[index];
        if (is != null && (is.getAmount() <= 0 || is.getType() == Material.AIR)) items[index] = is = null;
        return is;
    }

    public void setItem(int index, ItemStack item) {
        items[index] = item == null || item.getType() == Material.AIR ? null : item.clone();
    }

    public ItemStack[] getContents() {
        ItemStack[] c = new ItemStack[items.length];
        for (int i = 0; i < c.length; i++) c[i] = getItem(i);
        return c;
    }

    public void setContents(ItemStack[] contents) {
        for (int i = 0; i < items.length; i++) setItem(i, i < contents.length ? contents[i] : null);
    }

    @Override
    public Iterator<ItemStack> iterator() { return Arrays.asList(getContents()).iterator(); }

    /** Fills similar stacks up to their stack size, then empty slots; returns what did not fit. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int n = 0; n < add.length; n++) {
            if (add[n] == null) throw new IllegalArgumentException("Item cannot be null");
            int amount = add[n].getAmount();
            int max = add[n].getMaxStackSize();
            for (int i = 0; i < items.length && amount > 0; i++) {
                ItemStack is = getItem(i);
                if (is != null && is.isSimilar(add[n]) && is.getAmount() < max) {
                    int moved = Math.min(amount, max - is.getAmount());
                    is.setAmount(is.getAmount() + moved);
                    amount -= moved;
                }
            }
            for (int i = 0; i < items.length && amount > 0; i++) {
                if (getItem(i) == null) {
                    ItemStack is = add[n].clone();
                    is.setAmount(Math.min(amount, max));
                    items[i] = is;
                    amount -= is.getAmount();
                }
            }
            if (amount > 0) {
                ItemStack rest = add[n].clone();
                rest.setAmount(amount);
                left.put(n, rest);
            }
        }
        return left;
    }

    /** Takes each stack's amount from similar stacks; returns what could not be taken. */
    public HashMap<Integer, ItemStack> removeItem(ItemStack... remove) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int n = 0; n < remove.length; n++) {
            int amount = remove[n].getAmount();
            for (int i = 0; i < items.length && amount > 0; i++) {
                ItemStack is = getItem(i);
                if (is != null && is.isSimilar(remove[n])) {
                    int taken = Math.min(amount, is.getAmount());
                    is.setAmount(is.getAmount() - taken);
                    amount -= taken;
                }
            }
            if (amount > 0) {
                ItemStack rest = remove[n].clone();
                rest.setAmount(amount);
                left.put(n, rest);
            }
        }
        return left;
    }

    /** Whether a slot holds this exact stack, amount included. */
    public boolean contains(ItemStack item) {
        for (ItemStack is : getContents()) {
            if (is != null && is.equals(item)) return true;
        }
        return false;
    }

    public boolean contains(Material material, int amount) {
        int total = 0;
        for (ItemStack is : getContents()) {
            if (is != null && is.getType() == material) total += is.getAmount();
        }
        return total >= amount;
    }

    public boolean containsAtLeast(ItemStack item, int amount) {
        int total = 0;
        for (ItemStack is : getContents()) {
            if (is != null && is.isSimilar(item)) total += is.getAmount();
        }
        return total >= amount;
    }

    /** Empties every slot holding this exact stack. */
    public void remove(ItemStack item) {
        for (int i = 0; i < items.length; i++) {
            if (item.equals(getItem(i))) items[i] = null;
        }
    }
}
