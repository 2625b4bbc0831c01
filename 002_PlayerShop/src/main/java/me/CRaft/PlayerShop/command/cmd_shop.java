/*
 * Handles /shop for players only, picking a subcommand by the first argument and the argument
 * count, with a bare /shop listing shops. Before changing a shop, most branches check that it
 * exists, asking MySQL when mysql.use is true and the file-based Shop or shopFile otherwise. The
 * change itself is then done through Shop, ShopItem, ShopFunc or NPCManager. Every path returns
 * true, so Bukkit never shows the plugin.yml usage text, and argument sets that match no branch
 * get no reply.
 */
package me.CRaft.PlayerShop.command;

import java.io.File;

import me.CRaft.PlayerShop.File.shopFile;
import me.CRaft.PlayerShop.MySQL;
import me.CRaft.PlayerShop.PlayerShop;
import me.CRaft.PlayerShop.func.Shop.Shop;
import me.CRaft.PlayerShop.func.Shop.ShopFunc;
import me.CRaft.PlayerShop.func.Shop.ShopItem;
import me.CRaft.PlayerShop.util.NPCManager;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.RegisteredServiceProvider;

public class cmd_shop implements CommandExecutor {

	PlayerShop main;
	Inventory shopList;

	public cmd_shop(PlayerShop main) {
		this.main = main;
	}

	/**
	 * Static, so every cmd_shop instance shares one economy handle; it is filled only when
	 * setupEconomy runs during npc create.
	 */
	private static Economy econ = null;

	/**
	 * Unlike the plugin's own lookup, this does not check that Vault is enabled, only that an
	 * Economy provider is registered.
	 */
	private boolean setupEconomy() {
		RegisteredServiceProvider<Economy> rsp = Bukkit.getServer().getServicesManager().getRegistration(Economy.class);

		if (rsp == null) {
			return false;
		}
		econ = rsp.getProvider();
		return econ != null;
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {

		// Read from the plugin's config on each command.
		boolean sql = main.getConfig().getBoolean("mysql.use");

		if (!(sender instanceof Player)) {
			sender.sendMessage("§4Use command as player!");
			return true;
		}

		Player p = (Player) sender;

		// npc needs exactly one action word; any other value of args[1] falls through with no
		// message.
		if (args.length == 2 && args[0].equalsIgnoreCase("npc")) {
			// This means, that the argument are correct
			NPCManager npcManager = new NPCManager();
			if (!npcManager.hasCitizens()) {
				p.sendMessage("§f[§4Player§6Shop§f] §4NPCs are disabled!");
				return true;
			}
			if (args[1].equalsIgnoreCase("create")) {
				if (sql) {
					// An NPC requires an existing shop in whichever storage is active.
					if (!new MySQL().hasShop(p.getUniqueId())) {
						p.sendMessage("§f[§4Player§6Shop§f] §4You can't create a shop NPC without a shop!");
						return true;
					}
				} else {
					shopFile sF = new shopFile();
					sF.getShop(p.getUniqueId());
					if (!sF.isExist()) {
						p.sendMessage("§f[§4Player§6Shop§f] §4You can't create a shop NPC without a shop!");
						return true;
					}
				}
				setupEconomy();
				// config.yml is read from disk here instead of through the plugin's config object,
				// so npc_price reflects the file as it is now.
				FileConfiguration config = YamlConfiguration.loadConfiguration(new File(Bukkit.getPluginManager().getPlugin("PlayerShop").getDataFolder(), "config.yml"));
				if (npcManager.hasNPC(p)) {
					p.sendMessage("§f[§4Player§6Shop§f] §4You already have a shop NPC!");
					return true;
				} else if (!econ.has(p, config.getInt("npc_price"))) {
					p.sendMessage("§f[§4Player§6Shop§f] §4You don't have enough money to create a shop NPC!");
					return true;
				}
				// Money is withdrawn only after both the existing-NPC and balance checks pass, and
				// before the NPC is created.
				econ.withdrawPlayer(p, config.getInt("npc_price"));
				npcManager.createShopNPC(p);
			} else if (args[1].equalsIgnoreCase("delete")) {
				if (npcManager.hasNPC(p)) {
					npcManager.removeShopNPC(p.getUniqueId());
					p.sendMessage("§f[§4Player§6Shop§f] §2You deleted your shop NPC successfully!");
					return true;
				}
				p.sendMessage("§f[§4Player§6Shop§f] §4You don't have a shop NPC!");
				return true;
			}
		} else if (args.length == 4 && args[0].equalsIgnoreCase("add")) {
			if (!sql) {
				Shop sh = new Shop(p);
				if (!sh.isExist()) {
					p.sendMessage("§f[§4Player§6Shop§f] §4You need a shop to do this!");
					return true;
				}
			} else {
				MySQL db = new MySQL();
				if (!db.hasShop(p.getUniqueId())) {
					p.sendMessage("§f[§4Player§6Shop§f] §4You need a shop to do this!");
					return true;
				}
			}
			if (p.hasPermission("playershop.sell")) {
				Material material = null;
				int pieces;
				int price;
				try {
					pieces = Integer.parseInt(args[2]);
					price = Integer.parseInt(args[3]);
				} catch (NumberFormatException e) {
					p.sendMessage("§f[§4Player§6Shop§f] §4Usage: /shop add <item/hand> <pieces> <price>");
					return true;
				}
				ItemStack stack = null;
				ItemStack sellStack = null;
				// The held stack is cloned so setting the amount on sellStack does not change the
				// item in hand; holding 64 and asking for 10 gives sellStack an amount of 10 while
				// stack stays at 64.
				if (args[1].equalsIgnoreCase("hand")) {
					stack = p.getInventory().getItemInMainHand();
					sellStack = stack.clone();
					sellStack.setAmount(pieces);
				} else {
					// matchMaterial resolves a material name; an unknown name is rejected before
					// any inventory check.
					material = Material.matchMaterial(args[1]);
					if (material == null) {
						p.sendMessage("§f[§4Player§6Shop§f] §4No such item/block in your inventory!");
						return true;
					}
					stack = new ItemStack(material, pieces);
					sellStack = stack;
				}
				// containsAtLeast counts matching items across all slots, so 10 pieces spread over
				// several stacks still pass.
				if (p.getInventory().containsAtLeast(stack, sellStack.getAmount())) {
					// An empty hand shows up as AIR, which is refused even when the inventory
					// check passed.
					if (stack.getType() != Material.AIR) {
						Shop sh = new Shop(p);
						// addItem takes the sold amount out of the inventory
						sh.addItem(price, sellStack);
					} else
						p.sendMessage("§f[§4Player§6Shop§f] §4Air can't be sold!");
					return true;
				}
				p.sendMessage("§f[§4Player§6Shop§f] §4No such item/block in your inventory!");
				return true;
			}
			p.sendMessage("§f[§4Player§6Shop§f] §4You don't have permission to use this command!");
		} else if (args.length >= 1 && args.length < 4 && args[0].equalsIgnoreCase("add")) {
			// This means, that the sumAmount of elements are too low
			p.sendMessage("§f[§4Player§6Shop§f] §4Usage: /shop add <item/hand> <pieces> <price>");
		} else if (args.length == 2 && args[0].equalsIgnoreCase("visit")) {
			if (p.hasPermission("playershop.visit")) {
				// This means, that the arguments are correct
				ShopFunc visit = new ShopFunc(main);
				// The name is resolved through getOfflinePlayer, so the shop owner need not be
				// online.
				visit.openShop(p, Bukkit.getOfflinePlayer(args[1]).getUniqueId());

			} else {
				p.sendMessage("§f[§4Player§6Shop§f] §4You don't have permission to use this command!");
			}
		} else if (args.length == 1 && args[0].equalsIgnoreCase("visit")) {
			p.sendMessage("§f[§4Player§6Shop§f] §4Usage: /shop visit <player>");
		} else if (args.length == 3 && args[0].equalsIgnoreCase("remove")) {
			if (p.hasPermission("playershop.remove")) {
				if (!sql) {
					Shop sh = new Shop(p);
					if (!sh.isExist()) {
						p.sendMessage("§f[§4Player§6Shop§f] §4You need a shop to do this!");
						return true;
					}
				} else {
					MySQL db = new MySQL();
					if (!db.hasShop(p.getUniqueId())) {
						p.sendMessage("§f[§4Player§6Shop§f] §4You need a shop to do this!");
						return true;
					}
				}
				int id;
				try {
					// The item ID in args[2] is looked up in the sender's own shop; a non-numeric
					// ID shows the usage text.
					id = Integer.parseInt(args[2]);
				} catch (NumberFormatException e) {
					p.sendMessage("§f[§4Player§6Shop§f] §4Usage: /shop remove <player> <ID>");
					return true;
				}
				Shop sh = new Shop(p);
				ShopItem shopItem = sh.getItem(id);
				shopItem.removeItem();
			} else {
				p.sendMessage("§f[§4Player§6Shop§f] §4You don't have permission to use this command!");
			}

		} else if (args.length >= 1 && args.length < 3 && args[0].equalsIgnoreCase("remove")) {
			p.sendMessage("§f[§4Player§6Shop§f] §4Usage: /shop remove <player> <ID>");
		} else if (args.length == 2 && args[0].equalsIgnoreCase("delete")) {
			if (p.hasPermission("playershop.delete")) {
				if (!sql) {
					Shop sh = new Shop(Bukkit.getOfflinePlayer(args[1]));
					if (!sh.isExist()) {
						p.sendMessage("§f[§4Player§6Shop§f] §4You need a shop to do this!");
						return true;
					}
				} else {
					MySQL db = new MySQL();
					if (!db.hasShop(Bukkit.getOfflinePlayer(args[1]).getUniqueId())) {
						p.sendMessage("§f[§4Player§6Shop§f] §4You need a shop to do this!");
						return true;
					}
				}
				OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
				Shop sh = new Shop(target);
				sh.deleteShop();
			} else {
				p.sendMessage("§f[§4Player§6Shop§f] §4You don't have permission to use this command!");
			}
		} else if (args.length == 1 && args[0].equalsIgnoreCase("delete")) {
			p.sendMessage("§f[§4Player§6Shop§f] §4Usage: /shop delete <player>");

		} else if (args.length == 1 && args[0].equalsIgnoreCase("create")) {
			if (p.hasPermission("playershop.create")) {
				ShopFunc create = new ShopFunc(main);
				create.createShop(p);
			} else {
				p.sendMessage("§f[§4Player§6Shop§f] §4You don't have permission to use this command!");
			}
		} else if (args.length == 1 && args[0].equalsIgnoreCase("upgrade")) {
			if (p.hasPermission("playershop.upgrade")) {
				if (!sql) {
					Shop sh = new Shop(p);
					if (!sh.isExist()) {
						p.sendMessage("§f[§4Player§6Shop§f] §4You need a shop to do this!");
						return true;
					}
				} else {
					MySQL db = new MySQL();
					if (!db.hasShop(p.getUniqueId())) {
						p.sendMessage("§f[§4Player§6Shop§f] §4You need a shop to do this!");
						return true;
					}
				}
				Shop sh = new Shop(p);
				sh.upgradeShop();
			} else {
				p.sendMessage("§f[§4Player§6Shop§f] §4You don't have permission to use this command!");
			}
		} else if (args.length == 0) {
			ShopFunc list = new ShopFunc(main);
			list.listShops(p);
		} else if (args.length == 1 && args[0].equalsIgnoreCase("convert")) {
			// convert is limited to operators rather than a permission node.
			if (!sender.isOp()) {
				sender.sendMessage("§f[§4Player§6Shop§f] §4Only OPs can use this command!");
				return true;
			}
			shopFile sF = new shopFile();
			sF.toUUID();
			sender.sendMessage("§f[§4Player§6Shop§f] §4Player shop file names are converted to UUID!");
		}
		return true;
	}
}
