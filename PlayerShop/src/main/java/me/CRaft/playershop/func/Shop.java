/*
 * Carries out players' shop commands against either a YAML shop file per player name or MySQL,
 * chosen by mysql.use, which each public method reads again at its start. createShop and
 * upgradeShop charge through the Vault economy before they write the level. openShop and listShops
 * build chest menus from the stored items and purchase counts. buyItem, addItem and removeItem
 * move stacks between inventories and the store. Listing IDs come from the LastID key of the
 * plug-in config.
 */
package me.CRaft.playershop.func;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import me.CRaft.playershop.File.shopFile;
import me.CRaft.playershop.MySQL;
import me.CRaft.playershop.PlayerShop;
import me.CRaft.playershop.Strings;
import me.CRaft.playershop.shopItem;
import me.CRaft.playershop.shops;

import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class Shop {
	/**
	 * The plug-in instance, used for its config, logger and data folder; it is set by the
	 * constructor.
	 */
	PlayerShop main = null;

	public Shop(PlayerShop main) {
		this.main = main;
	}

	/**
	 * Created with every Shop object, whichever store is in use.
	 */
	MySQL db = new MySQL();

	boolean sql;
	/**
	 * Holds the menu built by the latest openShop call and is overwritten by each call.
	 */
	Inventory shopList;







	public void createShop(Player p) {
		sql = main.getConfig().getBoolean("mysql.use");
		shopFile sf = new shopFile();
		FileConfiguration shop = sf.getShop(p.getName());
		// A shop may be created only if none exists in the active store. File mode checks the
		// file, and MySQL checks hasShop.
		if ((!sql && !sf.isExist()) || (sql && !db.hasShop(p))) {
			// Any positive balance passes this check; whether the price can actually be paid is
			// decided by the withdrawal result below.
			if (PlayerShop.econ.getBalance(p) > 0) {
				int shop_price = main.getConfig().getInt("shop_price");
				EconomyResponse r = PlayerShop.econ.withdrawPlayer(p.getName(), (shop_price));
				if (r.transactionSuccess()) {
					main.log.info("A PlayerShop transaction successfully completed!");
				} else {
					p.sendMessage(ChatColor.RED + "You don't have enough money to create a shop!");
					return;
				}
				if(!sql) {
					// A new file shop starts at level 1, which gives 27 slots, with no items on
					// sale and no purchases.
					shop.set("level", 1);
					shop.set("items_on_sale", 0);
					shop.set("purchases", 0);
					sf.saveShop();
				} else {
					db.createShop(p);
				}
				p.sendMessage(ChatColor.GREEN + "You successfully created a shop for " + shop_price + "$");
		} else {
			p.sendMessage(ChatColor.RED + "You don't have enough money to create a shop!");
		}
	} else {
		p.sendMessage(ChatColor.RED + "You already have a shop!");
	}
	}






	public void deleteShop(Player p) {
		sql = main.getConfig().getBoolean("mysql.use");
		if(sql) {
			db.deleteShop(p);
			p.sendMessage("§4Shop deleted!");
		}else {
			shopFile sf = new shopFile();
			sf.getShop(p.getName());
			// In file mode the loaded file decides whether there is anything to delete.
			if (sf.isExist()) {
				sf.delete();
				p.sendMessage("§4Shop deleted!");
			} else {
				p.sendMessage(ChatColor.RED + "You don't have a shop!");
			}
		}
	}






	public void openShop(Player p, String shopName) {
		sql = main.getConfig().getBoolean("mysql.use");
		shopFile sf = new shopFile();
		FileConfiguration shop = sf.getShop(shopName);
		// A file shop exists when its level key is set; otherwise the MySQL check runs, and
		// failing both the player is told the shop does not exist.
		if ((!sql && shop.get("level") != null)) {
			int level = shop.getInt("level");
			// The inventory size follows the level: 27, 36, 45 or 54 slots for levels 1 to 4, all
			// multiples of nine as chest inventories need.
			int max_items = 0;
			if (level == 1) {
				max_items = 27;
			} else if (level == 2) {
				max_items = 36;
			} else if (level == 3) {
				max_items = 45;
			} else if (level == 4) {
				max_items = 54;
			}
			shopList = Bukkit.createInventory(null, max_items, shopName + "'s shop");
			for (String ID : shop.getConfigurationSection("").getKeys(false)) {
				// Keys other than level and items_on_sale are skipped unless they hold an item
				// stack, so purchases and other counters never show as items.
				if (!ID.equals("level") && !ID.equals("items_on_sale") && shop.getItemStack(ID + ".item") != null) {
				// The shown item is a copy, so adding lore does not change the stack held in the
				// file configuration.
				ItemStack item = new ItemStack(shop.getItemStack(ID + ".item"));
				Integer price = shop.getInt(ID + ".price");
				ItemMeta meta = item.getItemMeta();
				ArrayList<String> Lore = new ArrayList<>();
				// Each shown item carries its ID and its price as two lore lines, such as "ID: 42"
				// and "Price: $100" after the colour code.
				Lore.add(ChatColor.DARK_PURPLE + "ID: " + ID);
				Lore.add(ChatColor.DARK_PURPLE + "Price: $" + price);
				meta.setLore(Lore);
				item.setItemMeta(meta);
				shopList.addItem(item);
					System.out.println(item);
			}
			}
			p.openInventory(shopList);
		} else if(sql && db.hasShop(Bukkit.getOfflinePlayer(shopName))) {
			int level = db.getLevel(Bukkit.getOfflinePlayer(shopName));
			int max_items = 0;
			if (level == 1) {
				max_items = 27;
			} else if (level == 2) {
				max_items = 36;
			} else if (level == 3) {
				max_items = 45;
			} else if (level == 4) {
				max_items = 54;
			}
			shopList = Bukkit.createInventory(null, max_items, shopName + "'s shop");
			// MySQL items arrive as shopItem holders, and the lore is set on their stacks
			// directly.
			for(shopItem i : db.getItems(Bukkit.getOfflinePlayer(shopName))) {
				ItemStack item = i.is;
				long ID = i.ID;
				int price = i.price;
				ItemMeta meta = item.getItemMeta();
				ArrayList<String> Lore = new ArrayList<>();
				Lore.add(ChatColor.DARK_PURPLE + "ID: " + ID);
				Lore.add(ChatColor.DARK_PURPLE + "Price: $" + price);
				meta.setLore(Lore);
				item.setItemMeta(meta);
				shopList.addItem(item);

			}
			p.openInventory(shopList);
		} else {
			p.sendMessage(ChatColor.RED + "This shop doesn't exist!");
		}
	}







	public void buyItem(Player buyer, Player seller, long ID) {
		this.sql = main.getConfig().getBoolean("mysql.use");
		MySQL db = new MySQL();
		Inventory inv = buyer.getInventory();
		if (!sql) {
			shopFile sf = new shopFile();
			FileConfiguration shop = sf.getShop(seller.getName());
			// A sale needs the listing to exist and the buyer's balance to cover its price.
			// Otherwise the buyer is told the item is gone.
			if ((shop.getItemStack(ID + ".item") != null && (PlayerShop.econ.getBalance(buyer.getName())) >= shop.getInt(ID + ".price"))) {
				ItemStack buyItem = new ItemStack(shop.getItemStack(ID + ".item"));
				// The buyer is charged before the item is given; a failed withdrawal ends the sale
				// with the shop unchanged.
				EconomyResponse r = PlayerShop.econ.withdrawPlayer(buyer.getName(), shop.getInt(ID + ".price"));
				if (!r.transactionSuccess()) {
					buyer.sendMessage(ChatColor.RED + "The payment for this item could not be completed!");
					return;
				}
				inv.addItem(buyItem);
				buyer.sendMessage(ChatColor.WHITE + "[" + ChatColor.DARK_RED + "Player" + ChatColor.GOLD + "Shop" + ChatColor.WHITE + "] " + Strings.getMessage("ITEM_BOUGHT_SUCCESFULLY", buyItem.getAmount(), buyItem.getType().name(), (double) shop.getInt(ID + ".price"), seller.getName()));
				main.saveConfig();
				// The seller is paid the same price after the buyer has received the item.
				EconomyResponse resp = PlayerShop.econ.depositPlayer(seller.getName(), shop.getInt(ID + ".price"));
				if (r.transactionSuccess() || resp.transactionSuccess()) {
					main.log.info("A PlayerShop transaction successfully completed!");
				}
				// Setting the ID section to null deletes the listing, and items_on_sale then goes
				// down by one.
				shop.set(String.valueOf(ID), null);
				shop.set("items_on_sale", shop.getInt("items_on_sale") - 1);
				// A purchase from one's own shop is not counted, so it does not raise the shop's
				// place in listShops.
				if (!buyer.getName().equals(seller.getName())) {
					shop.set("purchases", shop.getInt("purchases") + 1);
				}
				sf.saveShop();

			} else {
				buyer.sendMessage(ChatColor.RED + "This is the item has been sold or it was nothing!");
			}
		} else {
			// With MySQL the sale is handed to db.buyItem with the two player names.
			db.buyItem(buyer.getName(), seller.getName(), ID);
		}
	}









	public void listShops(Player p) {
		sql = main.getConfig().getBoolean("mysql.use");
		// File shops are the files in the shop folder under the data folder. Each file name with
		// .yml removed is taken as the owner's name.
		File folder = new File(main.getDataFolder() + File.separator + "shop");
		// Eighteen slots, two rows, match the "TOP18" in the title.
		int invSize = 18;
		List<shops> list = new ArrayList<>();
		List<Integer> l2 = new ArrayList<>();
		// The click listener finds this menu by this exact title.
		Inventory inv = Bukkit.createInventory(null, invSize, ChatColor.GOLD + "Shops (TOP18 by Popularity)");
		if(!sql) {
			for (File shop : folder.listFiles()) {
				FileConfiguration sh = YamlConfiguration.loadConfiguration(shop);
				String shopName = shop.getName().replaceAll(".yml", "");
				int purc = sh.getInt("purchases");
				list.add(new shops(purc, shopName));
				l2.add(purc);
			}
		} else {
			shops[] sh = db.listShops();
			for(shops ss : sh) {
				list.add(ss);
				l2.add((int) ss.purchases);

			}
		}
		// Purchase counts are sorted from high to low, for example 5, 3, 3, 0.
		Integer[] a1 = l2.toArray(new Integer[l2.size()]);
		Arrays.sort(a1, Collections.reverseOrder());
			int iz = 0;
			// For each count in that order, every shop with that count gets a chest named after
			// its owner. With the counts 5, 3, 3, 0 the shop with 5 comes first, then both shops
			// with 3. When the second 3 comes round, the contains check finds those chests already
			// there and adds nothing, so the menu ends up ordered by purchases.
			for (Object o : a1){
				if(iz > 18){
					break;
				}
				int i = (int) o;
				for(shops sh : list){
				ItemStack it = new ItemStack(Material.CHEST, 1);
				ItemMeta im = it.getItemMeta();
				// The gold colour code in front of the name is what the click listener strips off
				// before it looks the owner up.
				im.setDisplayName(ChatColor.GOLD + sh.sellerName);
				ArrayList<String> lore = new ArrayList<>();
				lore.add(ChatColor.DARK_RED + "Purchases: " + sh.purchases);
				im.setLore(lore);
				it.setItemMeta(im);
				if (((sh.purchases) == i) && !inv.contains(it)) {
						inv.addItem(it);
						iz++;
				}
			}
			}
			p.openInventory(inv);

	}







	public void upgradeShop(Player p) {
		sql = main.getConfig().getBoolean("mysql.use");
		shopFile sf = new shopFile();
		FileConfiguration shop = sf.getShop(p.getName());
		int upgrade_price = main.getConfig().getInt("upgrade_price");
		if ((!sql && sf.isExist()) || (sql && db.hasShop(p))) {
			if (!sql) {
				int level = shop.getInt("level");
				int max_level = 4;
				// An upgrade needs a level below 4 and a balance of at least upgrade_price. The
				// two else branches say which of these failed.
				if (level != max_level && (PlayerShop.econ.getBalance(p)) >= upgrade_price) {
					EconomyResponse r = PlayerShop.econ.withdrawPlayer(p.getName(), (upgrade_price));
					if (r.transactionSuccess()) {
						main.log.info("A PlayerShop transaction successfully completed!");
					} else {
						p.sendMessage(ChatColor.WHITE + "[" + ChatColor.DARK_RED + "Player" + ChatColor.GOLD + "Shop" + ChatColor.WHITE + "] " + ChatColor.DARK_RED + "You don't have money for upgrade!");
						return;
					}
					// The level rises by one, for example from 3 to 4, which lets openShop and
					// addItem use 54 slots.
					shop.set("level", level + 1);
					sf.saveShop();
					p.sendMessage(ChatColor.WHITE + "[" + ChatColor.DARK_RED + "Player" + ChatColor.GOLD + "Shop" + ChatColor.WHITE + "] " + Strings.getMessage("SHOP_UPGRADED"));
				} else if (level == max_level) {
					p.sendMessage(ChatColor.WHITE + "[" + ChatColor.DARK_RED + "Player" + ChatColor.GOLD + "Shop" + ChatColor.WHITE + "] " + Strings.getMessage("PLAYER_SHOP_ON_MAX_LEVEL"));
				}
				else {
					p.sendMessage(ChatColor.WHITE + "[" + ChatColor.DARK_RED + "Player" + ChatColor.GOLD + "Shop" + ChatColor.WHITE + "] " + ChatColor.DARK_RED + "You don't have money for upgrade!");
				}

			} else{
				// With MySQL the level comes from db.getLevel and the new level is written by
				// db.upgradeShop; the checks are the same as in file mode.
				int level = db.getLevel(p);
				int max_level = 4;
				if(level != max_level && (PlayerShop.econ.getBalance(p)) >= upgrade_price){
					EconomyResponse r = PlayerShop.econ.withdrawPlayer(p.getName(), (upgrade_price));
					if (r.transactionSuccess()) {
						main.log.info("A PlayerShop transaction successfully completed!");
					} else {
						p.sendMessage(ChatColor.WHITE + "[" + ChatColor.DARK_RED + "Player" + ChatColor.GOLD + "Shop" + ChatColor.WHITE + "] " + ChatColor.DARK_RED + "You don't have money for upgrade!");
						return;
					}
					db.upgradeShop(p);
					p.sendMessage(ChatColor.WHITE + "[" + ChatColor.DARK_RED + "Player" + ChatColor.GOLD + "Shop" + ChatColor.WHITE + "] " + Strings.getMessage("SHOP_UPGRADED"));
				} else if (level == max_level) {
					p.sendMessage(ChatColor.WHITE + "[" + ChatColor.DARK_RED + "Player" + ChatColor.GOLD + "Shop" + ChatColor.WHITE + "] " + Strings.getMessage("PLAYER_SHOP_ON_MAX_LEVEL"));
				}
				else {
					p.sendMessage(ChatColor.WHITE + "[" + ChatColor.DARK_RED + "Player" + ChatColor.GOLD + "Shop" + ChatColor.WHITE + "] " + ChatColor.DARK_RED + "You don't have money for upgrade!");
				}
				}
		} else {
			p.sendMessage(ChatColor.WHITE + "[" + ChatColor.DARK_RED + "Player" + ChatColor.GOLD + "Shop" + ChatColor.WHITE + "] " + Strings.getMessage("PLAYER_NOT_HAVE_SHOP"));
		}
	}







	public void removeItem(Player p, long ID, String seller) {
		sql = main.getConfig().getBoolean("mysql.use");
		shopFile sf = new shopFile();
		FileConfiguration shop = sf.getShop(seller);
		// seller is a player name. getOfflinePlayer resolves it, and hasPlayedBefore turns away
		// names never seen on the server.
		OfflinePlayer sellerPlayer =  Bukkit.getOfflinePlayer(seller);
		Inventory inv = null;
		if(sellerPlayer.hasPlayedBefore()) {
			// The stack goes back to the seller if the seller is online, otherwise into the
			// inventory of the player removing it.
			inv = sellerPlayer.isOnline() ? sellerPlayer.getPlayer().getInventory() : p.getInventory();
			if(sql){
				ItemStack Item = null;
				// The listing is found by scanning all of the seller's MySQL items for the ID; if
				// several match, the last one is used.
				for(shopItem i : db.getItems(sellerPlayer)) {
					if (i.ID == ID) {
						Item = i.is;
					}
				}
				if (Item == null) {
					p.sendMessage(ChatColor.RED + "This item doesn't exist!");
					return;
				}
				db.removeItem(p, ID);
				inv.addItem(Item);
				p.sendMessage(ChatColor.RED + "You removed item with ID: " + ID);
			} else if ((shop.getItemStack(ID + ".item") != null) && (p.isOp())) {
				ItemStack Item = new ItemStack(shop.getItemStack(ID + ".item"));
				shop.set(String.valueOf(ID), null);
				shop.set("items_on_sale", shop.getInt("items_on_sale") - 1);
				inv.addItem(Item);
				sf.saveShop();
				p.sendMessage(ChatColor.WHITE + "[" + ChatColor.DARK_RED + "Player" + ChatColor.GOLD + "Shop" + ChatColor.WHITE + "] " + Strings.getMessage("ITEM_REMOVED_SUCCESSFULLY", ID));
			} else if (((shop.getItemStack(ID + ".item") != null) && ((sellerPlayer.getName() == p.getName())))) {
				ItemStack Item = new ItemStack(shop.getItemStack(ID + ".item"));
				shop.set(String.valueOf(ID), null);
				shop.set("items_on_sale", shop.getInt("items_on_sale") - 1);
				inv.addItem(Item);
				sf.saveShop();
				p.sendMessage(ChatColor.WHITE + "[" + ChatColor.DARK_RED + "Player" + ChatColor.GOLD + "Shop" + ChatColor.WHITE + "] " + Strings.getMessage("ITEM_REMOVED_SUCCESSFULLY", ID));
			} else if (p.isOp() && (sellerPlayer.getName() == p.getName())) {
				FileConfiguration config = main.getConfig();
				if (config.getItemStack("shops." + seller + "." + ID + ".item") == null) {
					p.sendMessage(ChatColor.RED + "This item doesn't exist!");
				}
			} else {
				p.sendMessage(ChatColor.RED + "You don't have permission to remove other player's item!");
			}
		} else {
			p.sendMessage("This player doesn't exist!");
		}
	}




	public void addItem(Player p, ItemStack is, int price) {
		sql = main.getConfig().getBoolean("mysql.use");
		shopFile sf = new shopFile();
		FileConfiguration shop = sf.getShop(p.getName());
		// A shop must exist: with MySQL hasShop must be true, and in file mode the level must not
		// be 0.
		if ((sql && db.hasShop(p)) || (!sql && shop.getInt("level") != 0)) {
			int level = shop.getInt("level");
			// The slot limits are the same as in openShop: 27, 36, 45 or 54 for levels 1 to 4.
			int max_items = 0;
			if (level == 1) {
				max_items = 27;
			} else if (level == 2) {
				max_items = 36;
			} else if (level == 3) {
				max_items = 45;
			} else if (level == 4) {
				max_items = 54;
			}
			Inventory inv = p.getInventory();
				// The new listing's ID is LastID + 1, so for example 41 gives 42. LastID is
				// written back only when the item is actually stored.
				long ID = main.getConfig().getInt("LastID");
				long IDP = ID + 1L;
				if (!sql && shop.getInt("items_on_sale") == max_items) {
					p.sendMessage(ChatColor.RED + "You already reached maximum of number of sales, try upgrade you shop!");
					return;
				} else if (!sql && shop.getInt("items_on_sale") < max_items) {
					// contains(is) needs the inventory to hold a stack equal to is, amount
					// included, and that stack is removed once it is listed.
					if (p.getInventory().contains(is)) {
								main.getConfig().set("LastID", IDP);
								shop.set("items_on_sale", shop.getInt("items_on_sale") + 1);
								// The listing is stored under its ID as ID.item and ID.price, the
								// keys that openShop and buyItem read.
								shop.set(IDP + ".item", is);
								shop.set(IDP + ".price", price);
								inv.removeItem(is);
								main.saveConfig();
								sf.saveShop();
								p.sendMessage(ChatColor.WHITE + "[" + ChatColor.DARK_RED + "Player" + ChatColor.GOLD + "Shop" + ChatColor.WHITE + "] " +
									Strings.getMessage("ITEM_ADDED_SUCCESSFULLY", price, is.getAmount(), is.getType().name(), IDP));
							Bukkit.broadcastMessage(ChatColor.WHITE + "[" + ChatColor.DARK_RED + "Player" + ChatColor.GOLD + "Shop" + ChatColor.WHITE + "] " + Strings.getMessage("ITEM_ADDED_BROADCAST", price, is.getAmount(), IDP, p.getName(), is.getType().name()));
							} else {
						p.sendMessage(ChatColor.RED + "No such item/block in your inventory!");
					}
				} else{
					if (sql && p.getInventory().contains(is)){
						// With MySQL the slot limit is decided by db.isFull and not by the level
						// computed above.
						if(!db.isFull(p)) {
							db.addItemToShop(is, price, IDP, p.getName());
							main.getConfig().set("LastID", IDP);
							inv.removeItem(is);
							main.saveConfig();
							p.sendMessage(ChatColor.WHITE + "[" + ChatColor.DARK_RED + "Player" + ChatColor.GOLD + "Shop" + ChatColor.WHITE + "] " +
									Strings.getMessage("ITEM_ADDED_SUCCESSFULLY", price, is.getAmount(), is.getType().name(), IDP));
							Bukkit.broadcastMessage(ChatColor.WHITE + "[" + ChatColor.DARK_RED + "Player" + ChatColor.GOLD + "Shop" + ChatColor.WHITE + "] " +
									Strings.getMessage("ITEM_ADDED_BROADCAST", price, is.getAmount(), IDP, p.getName(), is.getType().name()));
						} else {
							p.sendMessage(ChatColor.RED + "You already reached maximum of number of sales, try upgrade you shop!");
							return;
						}
					}
				}
		} else if (!sql && !sf.isExist()){
			// A player without a shop file is told to buy a shop first.
			p.sendMessage(ChatColor.RED + "You don't have shop, buy a shop and try again!");
			return;
		}
	}
}
