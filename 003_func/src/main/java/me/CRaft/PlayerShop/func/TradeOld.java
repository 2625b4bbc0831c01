/*
 * Runs item-for-item trade offers between players, kept in a trade file where each offer sits
 * under a numeric ID with the offered stack, the wanted stack and the offerer's name. addTrade
 * takes the offered stack from the player and lists it under the next ID from "lastTradeID" in the
 * plugin config. trade swaps stacks with a buyer, removeTrade clears an offer, and openTrades
 * shows all offers in a chest menu. Stacks that do not fit into an inventory, or that belong to an
 * offline offerer, are appended to a per-player queue kept by tradeQueue. Every public method
 * reads "mysql.use" first and returns before touching storage when it is true.
 */
package me.CRaft.PlayerShop.func;

import java.util.ArrayList;
import java.util.List;

import me.CRaft.PlayerShop.File.tradeFile;
import me.CRaft.PlayerShop.File.tradeQueue;
import me.CRaft.PlayerShop.MySQL;
import me.CRaft.PlayerShop.PlayerShop;
import me.CRaft.PlayerShop.Strings;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class TradeOld {
	/**
	 * Plugin instance whose config supplies "mysql.use" and "lastTradeID".
	 */
	PlayerShop main;

	public TradeOld(PlayerShop main) {
		this.main = main;
	}

	/**
	 * Shared trade store; each method reloads it with getTrades() before using it.
	 */
	tradeFile tf = new tradeFile();
	FileConfiguration trade;
	MySQL db = new MySQL();
	boolean sql;

	public void addTrade(Player p, ItemStack item, ItemStack tradeTo) {
		sql = main.getConfig().getBoolean("mysql.use");
		trade = tf.getTrades();
		// Offers are numbered from the stored counter plus one: with lastTradeID 12 the new offer
		// is keyed "13" and the counter becomes 13.
		long LTID = main.getConfig().getLong("lastTradeID");
		if (main.getConfig().getBoolean("mysql.use")) {
			p.sendMessage("§f[§4Player§6Shop§f] §4MySQL is not working in this version!");
			return;
		}
		// Both sides must be real items, and this is checked before the inventory is inspected.
		if (item.getType() == Material.AIR || tradeTo.getType() == Material.AIR) {
			p.sendMessage("§f[§4Player§6Shop§f] §4Air isn't tradeable :DD");
			return;
		}
		int amount = item.getAmount();
		// Only the presence of the full amount is tested here; the stack is taken after the offer
		// is saved.
		if (p.getInventory().containsAtLeast(item, amount)) {
			
		} else {
			p.sendMessage("§f[§4Player§6Shop§f] "+Strings.getMessage("PLAYER_NOT_HAVE_ITEM_FOR_TRADING"));
			return;
		}
		if (!sql) {
			trade.set((LTID+1)+".item", item);
			trade.set((LTID+1)+".tradeTo", tradeTo);
			trade.set((LTID+1)+".offered", p.getName());
			tf.saveTrades();
		} else {
			db.addTrade((LTID+1), p.getName(), item, tradeTo);
		}
		main.getConfig().set("lastTradeID", (LTID+1));
		p.getInventory().removeItem(item);
		p.sendMessage("§f[§4Player§6Shop§f] "+Strings.getMessage("TRADE_ADDED_SUCCESSFULLY", item.getAmount(),item.getType().toString(),tradeTo.getAmount(),tradeTo.getType().toString()));
		// The raised counter is persisted only by this final saveConfig call.
		main.saveConfig();
	}

	public void removeTrade(Player p, long ID, boolean fromcmd) {
		sql = main.getConfig().getBoolean("mysql.use");
		MySQL db = new MySQL();
		trade = tf.getTrades();
		if (main.getConfig().getBoolean("mysql.use")) {
			p.sendMessage("§f[§4Player§6Shop§f] §4MySQL is not working in this version!");
			return;
		}
		if (!sql) {
			// Only the offerer or an operator may withdraw; an ID with no "offered" entry skips
			// this check and is simply cleared.
			if (trade.getString(ID + ".offered") != null && !trade.getString(ID + ".offered").equals(p.getName()) && !p.isOp()) {
				p.sendMessage("§4You can't remove other player's trade offer!");
				return;
			}
			ItemStack item = trade.getItemStack(ID + ".item");
			// When called from a command, the offered stack goes back to the player, and whatever
			// addItem reports as not fitting is queued for them.
			if (fromcmd && item != null)
				for (ItemStack left : p.getInventory().addItem(item).values())
					addQueue(p, left);
			// Setting the ID section to null deletes the whole offer.
			trade.set(String.valueOf(ID), null);
			tf.saveTrades();
		} else {
			db.removeTrade(p, ID, true);
		}
	}

	public void trade(Player p, long ID) {
		sql = main.getConfig().getBoolean("mysql.use");
		MySQL db = new MySQL();
		trade = tf.getTrades();
		Inventory inv = p.getInventory();
		if (main.getConfig().getBoolean("mysql.use")) {
			p.sendMessage("§f[§4Player§6Shop§f] §4MySQL is not working in this version!");
			return;
		}
		if (!sql) {
			// An unknown ID ends the call silently.
			if (trade.getString(ID + ".offered") == null)
				return;
			ItemStack item = trade.getItemStack(ID +".item");
			ItemStack tradeTo = trade.getItemStack(ID + ".tradeTo");
			OfflinePlayer offered = Bukkit.getOfflinePlayer(trade.getString(ID + ".offered"));
			// The buyer must hold the full wanted amount; otherwise nothing moves and they are
			// told they lack the items.
			if (inv.containsAtLeast(tradeTo, tradeTo.getAmount())) {
				// An online offerer gets the wanted stack straight into their inventory, with any
				// overflow queued; an offline offerer has the whole stack queued.
				if (offered.isOnline()) {
					inv.removeItem(tradeTo);
					for (ItemStack left : inv.addItem(item).values())
						addQueue(p, left);
					for (ItemStack left : offered.getPlayer().getInventory().addItem(tradeTo).values())
						addQueue(offered, left);
					p.sendMessage("§f[§4Player§6Shop§f] "+Strings.getMessage("PLAYER_TRADE_SUCCESSFULLY", ID));
				} else {
					inv.removeItem(tradeTo);
					for (ItemStack left : inv.addItem(item).values())
						addQueue(p, left);
					addQueue(offered, tradeTo);
					p.sendMessage("§f[§4Player§6Shop§f] "+Strings.getMessage("PLAYER_TRADE_SUCCESSFULLY", ID));
				}
				// The completed offer is removed directly; the buyer is not its owner
				trade.set(String.valueOf(ID), null);
				tf.saveTrades();
			} else {
				p.sendMessage("§f[§4Player§6Shop§f] "+Strings.getMessage("PLAYER_NOT_HAVE_ITEM_FOR_TRADING"));
			}
		} else {
			db.trade(p, ID);
		}
	}

	public void openTrades(Player p) {
		Inventory tradeM = null;
		int invSize = 0;
		sql = main.getConfig().getBoolean("mysql.use");
		MySQL db = new MySQL();
		trade = tf.getTrades();
		if (main.getConfig().getBoolean("mysql.use")) {
			p.sendMessage("§f[§4Player§6Shop§f] §4MySQL is not working in this version!");
			return;
		}
		if (!sql) {
			// invSize first counts the offers, one per top-level key.
			if (trade.getConfigurationSection("").getKeys(false) != null) {
				for (@SuppressWarnings("unused") String s : trade.getConfigurationSection("").getKeys(false))
					invSize++;
			}
			// Inventory size must be a non-zero multiple of 9
			while (invSize % 9 > 0 || invSize == 0)
				invSize++;
			// After rounding up, the menu is capped at 54 slots: 0 offers give 9, 10 give 18 and
			// 60 give 54, and offers past the last slot do not appear.
			invSize = Math.min(invSize, 54);
			tradeM = Bukkit.createInventory(null, invSize, "§6Trades");
			// Each offered stack is shown with lore giving its ID, its offerer and the wanted
			// amount and type.
			for (String ID : trade.getConfigurationSection("").getKeys(false)) {
				ItemStack item = trade.getItemStack(ID + ".item");
				ItemStack tradeTo = trade.getItemStack(ID + ".tradeTo");
				ArrayList<String> lore = new ArrayList<String>();
					ItemMeta meta = item.getItemMeta();
					lore.add("§6ID: " + ID);
					lore.add("§6Offered: " + trade.getString(ID + ".offered"));
					lore.add("§6Trade to: " + tradeTo.getAmount() + " pc(s) of " + tradeTo.getType());
					meta.setLore(lore);
					item.setItemMeta(meta);
				tradeM.addItem(item);
			}
		} else {
			MySQL.tradeItem[] TI = db.getTrades();
			for (invSize = TI.length; invSize % 9 > 0; invSize++);
			invSize = Math.min(invSize, 54);
			tradeM = Bukkit.createInventory(null, invSize, "§6Trades");
			for (MySQL.tradeItem t : TI) {
				ItemStack item = t.item;
				ItemStack tradeTo = t.tradeTo;
				String trader = t.trader;
				long ID = t.ID;
				ArrayList<String> lore = new ArrayList<String>();
					ItemMeta meta = item.getItemMeta();
					lore.add("§6ID: " + ID);
					lore.add("§6Offered: " + trader);
					lore.add("§6Trade to: " + tradeTo.getAmount() + " pc(s) of " + tradeTo.getType());
					meta.setLore(lore);
					item.setItemMeta(meta);
				tradeM.addItem(item);
			}
		}
		p.openInventory(tradeM);
	}

	/**
	 * Appends one stack to the player's queue list under their name, creating the list when none
	 * exists, and saves the queue file at once.
	 */
	@SuppressWarnings("unchecked")
	public void addQueue(OfflinePlayer p, ItemStack item) {
		sql = main.getConfig().getBoolean("mysql.use");
		MySQL db = new MySQL();
		tradeQueue q = new tradeQueue();
		if (main.getConfig().getBoolean("mysql.use"))
			return;
		if (!sql) {
			if (q.queue.getList(p.getName()) == null) {
				List<ItemStack> items = new ArrayList<>();
					items.add(item);
					q.queue.set(p.getName(), items);
					q.saveQueues();
			} else {
				// The stored list is cast unchecked to ItemStack elements, which is why the
				// warning is suppressed.
				List<ItemStack> items = (List<ItemStack>) q.queue.getList(p.getName());
				items.add(item);
				q.queue.set(p.getName(), items);
				q.saveQueues();
			}
		} else {
			db.addQueue(p, item);
		}

	}

	/**
	 * Removes one queued stack and saves; it expects the player to already have a queue list under
	 * their name.
	 */
	@SuppressWarnings("unchecked")
	public void removeQueue(Player p, ItemStack item) {
		sql = main.getConfig().getBoolean("mysql.use");
		MySQL db = new MySQL();
		tradeQueue q = new tradeQueue();
		if (main.getConfig().getBoolean("mysql.use")) {
			p.sendMessage("§f[§4Player§6Shop§f] §4MySQL is not working in this version!");
			return;
		}
		if (!sql) {
			List<ItemStack> items = (List<ItemStack>) q.queue.getList(p.getName());
			// List.remove(Object) uses ItemStack equality, so it removes only the first stack with
			// the same type, amount and meta.
			items.remove(item);
			q.saveQueues();
		} else {
			db.removeQueue(p, item);
		}
	}
}
