/*
 * Wraps one player's shop data, loaded by the player's UUID at construction into a
 * FileConfiguration whose top-level keys are "level", "items_on_sale", "purchases" and one numeric
 * ID section per listed item. Listing reads those ID keys back as ShopItem objects. Adding an item
 * takes it from the player's inventory and writes it under the next global ID kept in the
 * PlayerShop plugin config. Upgrading charges the player through the Vault economy before raising
 * the level. Messages go through getPlayer(), so these actions expect the seller to be online, and
 * deletion goes through MySQL or the shop file depending on "mysql.use".
 */
package me.CRaft.PlayerShop.func.Shop;

import java.util.ArrayList;

import me.CRaft.PlayerShop.File.shopFile;
import me.CRaft.PlayerShop.MySQL;
import me.CRaft.PlayerShop.PlayerShop;
import me.CRaft.PlayerShop.Strings;

import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

/**
 * Shop object from OfflinePlayer from constructor
 */
public class Shop extends shopFile{
	/**
	 * The seller whose shop this is; the UUID selects the shop data and the name is used for
	 * economy calls.
	 */
	OfflinePlayer player;
	/**
	 * Shop data loaded once in the constructor; each edit made to it here is followed by
	 * saveShop().
	 */
	FileConfiguration shop;
	/**
	 * Refreshed from "mysql.use" at the start of upgradeShop and deleteShop rather than in the
	 * constructor.
	 */
	boolean sql;
	/**
	 * Constructor for {@link Shop} object
	 * @param seller 
	 * The player we want to interact with his/her shop
	 */
	public Shop(OfflinePlayer seller) {
		this.player = seller;
		this.shop = getShop(seller.getUniqueId());
	}
	
	/**
	 * Does the shop exist?
	 * @return True if it exist else false.
	 */
	@Override
	public boolean isExist(){
		// A shop counts as existing only when its data has a "level" key.
		if (shop.get("level")==null) {
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * Get shop item from ID
	 * @param ID 
	 * The ID of the shop item
	 * @return ShopItem object
	 */
	public ShopItem getItem(long ID){
		// The ShopItem is built from the seller and the ID alone, without checking that the ID is
		// present in this shop.
		return new ShopItem(player,ID);
	}
	public int getLevel() {return this.shop.getInt("level");}
	private String getName(){return this.shop.getString("shopName");}
	private void setName(String shopName){}
	public ShopItem[] getItems(){
		ShopItem[] items = new ShopItem[0];
		ArrayList<ShopItem> aItems = new ArrayList<>();
		// Every top-level key except the three counters is taken as an item ID; a key that is not
		// a number makes Long.parseLong throw NumberFormatException.
		for (String ID : shop.getConfigurationSection("").getKeys(false)){
			if (ID.equalsIgnoreCase("level") || ID.equalsIgnoreCase("items_on_sale") || ID.equalsIgnoreCase("purchases"))
				continue;
			aItems.add(getItem(Long.parseLong(ID)));
		}
		// Passing the empty array lets toArray allocate a correctly typed array of the list's
		// size.
		items = aItems.toArray(items);
		return items;
	}
	public void addItem(int price, ItemStack is) {
		// The next item ID is shared by all shops and comes from the plugin config, not from this
		// shop.
		long lID = Bukkit.getPluginManager().getPlugin("PlayerShop").getConfig().getLong("LastID");
		int level = shop.getInt("level");
		// Capacity grows by 9 slots per level: level 1 gives 27 and level 4 gives 54, and any
		// other level leaves 0.
		int max_items = 0;
		if (level == 1)
			max_items = 27;
		else if (level == 2)
			max_items = 36;
		else if (level == 3)
			max_items = 45;
		else if (level == 4)
			max_items = 54;
		// The limit applies on an exact match, so at level 2 a shop already holding 36 items is
		// refused.
		if (this.shop.getInt("items_on_sale") == max_items){
			this.player.getPlayer().sendMessage(ChatColor.RED + "You already reached maximum of number of sales, try upgrade you shop!");
			return;
		}
		// The whole stack amount must be present before anything is removed, so a failed check
		// changes nothing.
		if (player.getPlayer().getInventory().containsAtLeast(is, is.getAmount())){
			player.getPlayer().getInventory().removeItem(is);
			FileConfiguration cfg = Bukkit.getPluginManager().getPlugin("PlayerShop").getConfig();
			// The item is stored under the old LastID and the counter moves on: with LastID 7 the
			// item goes to "7.item" and "7.price" and LastID becomes 8.
			cfg.set("LastID", lID+1);
			shop.set("items_on_sale", shop.getInt("items_on_sale")+1);
			shop.set(String.valueOf(lID)+".item", is);
			shop.set(String.valueOf(lID)+".price", price);
			// Both the plugin config and the shop are saved so the ID counter and the listing stay
			// in step.
			Bukkit.getPluginManager().getPlugin("PlayerShop").saveConfig();
			saveShop();
			player.getPlayer().sendMessage("§f[§4Player§6Shop§f] " + Strings.getMessage(
					"ITEM_ADDED_SUCCESSFULLY",price,is.getAmount(),is.getType().name(),lID));
			Bukkit.broadcastMessage("§f[§4Player§6Shop§f] " + Strings.getMessage(
					"ITEM_ADDED_BROADCAST",price,is.getAmount(),lID,player.getPlayer().getName(),is.getType().name()));
		}else{
			player.getPlayer().sendMessage("§f[§4Player§6Shop§f] §4No such item/block in your inventory!");
		}
	}
	public void upgradeShop(){
		Plugin main = Bukkit.getPluginManager().getPlugin("PlayerShop");
		sql = Bukkit.getPluginManager().getPlugin("PlayerShop").getConfig().getBoolean("mysql.use");
		int upgrade_price = Bukkit.getPluginManager().getPlugin("PlayerShop").getConfig().getInt("upgrade_price");
		// Upgrades are handled only with file storage and only when the shop has a level.
		if (!sql && isExist()) {
			if (!sql) {
				int level = shop.getInt("level");
				int max_level = 4;
				// Level 4 is the cap; below it the balance is checked before withdrawing, so a
				// level 2 shop with enough money becomes level 3.
				if (level != max_level && PlayerShop.econ.has(player.getName(), upgrade_price)) {
					EconomyResponse r = PlayerShop.econ.withdrawPlayer(player.getName(), upgrade_price);
					// The level is raised and saved only after Vault reports that the withdrawal
					// succeeded.
					if (r.transactionSuccess()) {
						main.getLogger().info("A PlayerShop transaction successfully completed!");
						shop.set("level", level + 1);
						saveShop();
						player.getPlayer().sendMessage("§f[§4Player§6Shop§f] " + Strings.getMessage("SHOP_UPGRADED"));
					} else {
						player.getPlayer().sendMessage("§f[§4Player§6Shop§f] §4You don't have money for upgrade!");
					}
				} else if (level == max_level) {
					player.getPlayer().sendMessage("§f[§4Player§6Shop§f] " + Strings.getMessage("PLAYER_SHOP_ON_MAX_LEVEL"));
				} else {
					player.getPlayer().sendMessage("§f[§4Player§6Shop§f] §4You don't have money for upgrade!");
				}
			}
		}else{
			player.getPlayer().sendMessage("§f[§4Player§6Shop§f] " + Strings.getMessage("PLAYER_NOT_HAVE_SHOP"));
		}
	}
	public void deleteShop(){
		Plugin main = Bukkit.getPluginManager().getPlugin("PlayerShop");
		sql = main.getConfig().getBoolean("mysql.use");
		if (sql) {
			// With MySQL the shop is deleted without first checking that one exists.
			new MySQL().deleteShop(player.getUniqueId());
			if (player.isOnline()) player.getPlayer().sendMessage("§4Shop deleted!");
		}else {
			// A separate shopFile is loaded for the same UUID so the existence check and delete
			// run on that instance rather than on this Shop.
			shopFile sf = new shopFile();
			sf.getShop(player.getUniqueId());
			if (sf.isExist()) {
				sf.delete();
				if (player.isOnline()) player.getPlayer().sendMessage("§4Shop deleted!");
			}else{
				player.getPlayer().sendMessage(ChatColor.RED + "You don't have a shop!");
			}
		}
	}
}
