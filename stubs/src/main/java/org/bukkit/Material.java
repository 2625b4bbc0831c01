// Stand-in for the Bukkit API (README.md): the materials PlayerShop names and a few common items.
package org.bukkit;

public enum Material {
    AIR(0), STONE, COBBLESTONE, DIRT, OAK_LOG, OAK_PLANKS, IRON_INGOT, GOLD_INGOT, DIAMOND, EMERALD, DIAMOND_BLOCK,
    EMERALD_BLOCK, NETHER_STAR, CHEST, BARRIER, ARROW, BOOK, APPLE, BREAD, WHEAT, ENDER_PEARL(16), DIAMOND_SWORD(1);

    private final int maxStack;

    Material() { this(64); }
    Material(int maxStack) { this.maxStack = maxStack; }

    public int getMaxStackSize() { return maxStack; }

    /** Accepts any case, spaces for underscores and a "minecraft:" prefix; null when nothing matches. */
    public static Material matchMaterial(String name) {
        String n = name.toUpperCase(java.util.Locale.ROOT).replaceAll("^MINECRAFT:", "").replaceAll("[ -]", "_");
        for (Material m : values()) {
            if (m.name().equals(n)) return m;
        }
        return null;
    }
}
