/*
 * Plain data holder pairing an item stack with an integer price and ID.
 */
package me.CRaft.PlayerShop;

import org.bukkit.inventory.ItemStack;

@SuppressWarnings("javadoc")
public class shopItem {
	public int price;
	public ItemStack is;
	public int ID;
}
