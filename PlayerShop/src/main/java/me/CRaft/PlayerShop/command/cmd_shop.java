package me.CRaft.PlayerShop.command;

import java.io.File;
import java.lang.reflect.Field;

import me.CRaft.PlayerShop.File.shopFile;
import me.CRaft.PlayerShop.MySQL;
import me.CRaft.PlayerShop.PlayerShop;
import me.CRaft.PlayerShop.Strings;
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

	private static Economy econ = null;

	// Initialiser une API vers Vault
	private boolean setupEconomy() {
		RegisteredServiceProvider<Economy> rsp = Bukkit.getServer().getServicesManager().getRegistration(Economy.class);

		if (rsp == null)
		{
			return false;
		}
		econ = rsp.getProvider();
		return econ != null;
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {

		boolean sql = main.getConfig().getBoolean("mysql.use");

		// /shop a : affiche tous les messages
		if (args.length == 1 && args[0].equalsIgnoreCase("a")) {
			for (Field field : Strings.class.getDeclaredFields()) {
				String msg = Strings.getMessage(field.getName(), 0, 1, 2, 3, 4, 5, 6, 7, 8, 9);
				sender.sendMessage(msg);
			}
			return true;
		}

		// Si sender n'est pas un joueur
		if (!(sender instanceof Player)) {
			sender.sendMessage("§f[§4Player§6Shop§f] " + Strings.getMessage("USE_COMMAND_AS_PLAYER"));
			return true;
		}
		Player p = (Player) sender;

		// /shop npc
		if (args.length == 2 && args[0].equalsIgnoreCase("npc")) {

			NPCManager npcManager = new NPCManager();

			if(!npcManager.hasCitizens())
			{
				p.sendMessage("§f[§4Player§6Shop§f] " + Strings.getMessage("NPC_DISABLED"));
				return true;
			}

			// /shop npc create
			if (args[1].equalsIgnoreCase("create")) {

				if(sql)
				{
					if(new MySQL().hasShop(p.getUniqueId()) == false)
					{
						p.sendMessage("§f[§4Player§6Shop§f] " + Strings.getMessage("NOT_ABLE_TO_CREATE_NPC_WO_SHOP"));
						return true;
					}
				}else
				{
					shopFile sF = new shopFile();
					sF.getShop(p.getUniqueId());
					if(!sF.isExist())
					{
						p.sendMessage("§f[§4Player§6Shop§f] " + Strings.getMessage("NOT_ABLE_TO_CREATE_NPC_WO_SHOP"));
						return true;
					}
				}
				
				setupEconomy();
				FileConfiguration config = YamlConfiguration.loadConfiguration(new File(Bukkit.getPluginManager()
						.getPlugin("PlayerShop")
						.getDataFolder(), "config.yml"));

				if (npcManager.hasNPC(p)) {
					p.sendMessage("§f[§4Player§6Shop§f] " + Strings.getMessage("ALREADY_HAVE_NPC"));
					return true;
				} else {
					if(!econ.has(p, config.getInt("npc_price")))
					{
						p.sendMessage("§f[§4Player§6Shop§f] " + Strings.getMessage("NOT_ENOUGH_MONEY_FOR_NPC"));
						return true;
					}
					econ.withdrawPlayer(p, config.getInt("npc_price"));
					npcManager.createShopNPC(p);
				}

			// /shop npc delete
			} else if (args[1].equalsIgnoreCase("delete")) {
				if(npcManager.hasNPC(p)){
					npcManager.removeShopNPC(p.getUniqueId());
					p.sendMessage("§f[§4Player§6Shop§f] " + Strings.getMessage("NPC_DELETED_SUCCESSFULLY"));
					return true;
				}else{
					p.sendMessage("§f[§4Player§6Shop§f] " + Strings.getMessage("PLAYER_NOT_HAVE_SHOP_NPC"));
					return true;
				}
			}

		// /shop add <item/hand> <pieces> <price>
		} else if (args.length == 4 && args[0].equalsIgnoreCase("add")) {

			// On vérifie si le shop du joueur existe ou non.
			if (!sql) {
				Shop sh = new Shop(p);
				if (!sh.isExist()) {
					p.sendMessage("§f[§4Player§6Shop§f] " + Strings.getMessage("PLAYER_NOT_HAVE_SHOP"));
					return true;
				}
			} else {
				MySQL db = new MySQL();
				if (db.hasShop(p.getUniqueId()) == false) {
					p.sendMessage("§f[§4Player§6Shop§f] " + Strings.getMessage("PLAYER_NOT_HAVE_SHOP"));
					return true;
				}
			}

			// On vérifie si le joueur a la permission de vendre un item
			// (playershop.sell)
			if (p.hasPermission("playershop.sell")) {

				Material m = null;

				int pc;
				int price;
				try {
					// Nombre de pieces a vendre
					pc = Integer.parseInt(args[2]);
					// Prix a vendre les pieces
					price = Integer.parseInt(args[3]);
				} catch (NumberFormatException e) {
					p.sendMessage("§f[§4Player§6Shop§f] §4Usage: /shop add <item/hand> <pieces> <price>");
					return true;
				}

				if (pc <= 0 || price < 0) {
					p.sendMessage("§f[§4Player§6Shop§f] §4Usage: /shop add <item/hand> <pieces> <price>");
					return true;
				}

				// L'ItemStack representant l'item souhaitant être vendu dans le
				// shop
				ItemStack is = null;
				ItemStack is2 = null;

				// Si le joueur a mis l'argument "hand" il desire vendre l'item
				// qu'il tient.
				if (args[1].equalsIgnoreCase("hand")) {
					is = p.getInventory().getItemInMainHand();
					is2 = is.clone();
					is2.setAmount(pc);

					// Sinon c'est que le joueur a mit l'item lui-meme
				} else {
					m = Material.matchMaterial(args[1]);
					if (m == null) {
						p.sendMessage("§f[§4Player§6Shop§f] " + Strings.getMessage("NO_BLOCK_IN_INVENTORY"));
						return true;
					}
					is = new ItemStack(m, pc);
					is2 = is;
				}

				// On verifie si le joueur a assez d'items pour cette vente.
				boolean contains = p.getInventory().containsAtLeast(is, is2.getAmount());

				// Si le joueur a pas assez d'items
				if (!contains) {
					p.sendMessage("§f[§4Player§6Shop§f] " + Strings.getMessage("NO_BLOCK_IN_INVENTORY"));
					return true;
				}

				if (is.getType() == Material.AIR) {
					p.sendMessage("§f[§4Player§6Shop§f] " + Strings.getMessage("AIR_CAN_NOT_BE_SOLD"));
					return true;
				}

				Shop sh = new Shop(p);

				// On le met en vente, et addItem enleve les items de son inventaire.
				sh.addItem(price, is2);

				// Si le joueur n'a pas cette permission
			} else {
				p.sendMessage("§f[§4Player§6Shop§f] " + Strings.getMessage("PLAYER_NOT_HAVE_PERMISSION"));
			}

		// Si la commande /shop add ... n'a pas ses 4 arguments
		} else if (args.length >= 1 && args.length < 4 && args[0].equalsIgnoreCase("add")) {
			p.sendMessage("§f[§4Player§6Shop§f] §4Usage: /shop add <item/hand> <pieces> <price>");
		
		// Permet de visiter le shop de quelqu'un d'autre
		} else if (args.length == 2 && args[0].equalsIgnoreCase("visit")) {
			if (p.hasPermission("playershop.visit")) {
				new ShopFunc(main).openShop(p, Bukkit.getOfflinePlayer(args[1]).getUniqueId());
			} else {
				p.sendMessage("§f[§4Player§6Shop§f] " + Strings.getMessage("PLAYER_NOT_HAVE_PERMISSION"));
			}

		// Si le joueur fait "/shop visit" mais oublie de dire de le shop de qui.
		} else if (args.length == 1 && args[0].equalsIgnoreCase("visit")) {
			p.sendMessage("§f[§4Player§6Shop§f] §4Usage: /shop visit <player>");

		// Permet d'enlever un item de son shop par son ID
		} else if (args.length == 3 && args[0].equalsIgnoreCase("remove")) {
			if (p.hasPermission("playershop.remove")) {

				if (!sql) {
					Shop sh = new Shop(p);
					if (!sh.isExist()) {
						p.sendMessage("§f[§4Player§6Shop§f] " + Strings.getMessage("PLAYER_NOT_HAVE_SHOP"));
						return true;
					}
				} else {
					MySQL db = new MySQL();
					if (db.hasShop(p.getUniqueId()) == false) {
						p.sendMessage("§f[§4Player§6Shop§f] " + Strings.getMessage("PLAYER_NOT_HAVE_SHOP"));
						return true;
					}
				}

				int ID;
				try {
					ID = Integer.parseInt(args[2]);
				} catch (NumberFormatException e) {
					p.sendMessage("§f[§4Player§6Shop§f] §4Usage: /shop remove <player> <ID>");
					return true;
				}

				Shop sh = new Shop(p);
				ShopItem sI = sh.getItem(ID);

				sI.removeItem();

				// Si le joueur n'a pas cette permission
			} else {
				p.sendMessage("§f[§4Player§6Shop§f] " + Strings.getMessage("PLAYER_NOT_HAVE_PERMISSION"));
			}

		// Si le joueur fait "/shop remove" sans tous ses arguments
		} else if (args.length >= 1 && args.length < 3 && args[0].equalsIgnoreCase("remove")) {
			p.sendMessage("§f[§4Player§6Shop§f] §4Usage: /shop remove <player> <ID>");

		// Permet de supprimer le shop de quelqu'un d'autre
		} else if (args.length == 2 && args[0].equalsIgnoreCase("delete")) {
			if (p.hasPermission("playershop.delete")) {

				if (!sql) {
					Shop sh = new Shop(Bukkit.getOfflinePlayer(args[1]));
					if (!sh.isExist()) {
						p.sendMessage("§f[§4Player§6Shop§f] " + Strings.getMessage("PLAYER_NOT_HAVE_SHOP"));
						return true;
					}
				} else {
					MySQL db = new MySQL();
					if (db.hasShop(Bukkit.getOfflinePlayer(args[1]).getUniqueId()) == false) {
						p.sendMessage("§f[§4Player§6Shop§f] " + Strings.getMessage("PLAYER_NOT_HAVE_SHOP"));
						return true;
					}
				}

				// On supprime le shop du joueur indiqué.
				OfflinePlayer p1 = Bukkit.getOfflinePlayer(args[1]);
				Shop sh = new Shop(p1);
				sh.deleteShop();

				// Si le joueur n'a pas la permission
			} else {
				p.sendMessage("§f[§4Player§6Shop§f] " + Strings.getMessage("PLAYER_NOT_HAVE_PERMISSION"));
			}

		// Si le joueur a fait "/shop delete" sans rien d'autre
		} else if (args.length == 1 && args[0].equalsIgnoreCase("delete")) {
			p.sendMessage("§f[§4Player§6Shop§f] §4Usage: /shop delete <player>");

		// Permet de créer son shop
		} else if (args.length == 1 && args[0].equalsIgnoreCase("create")) {

			if (p.hasPermission("playershop.create")) {
				new ShopFunc(main).createShop(p);
			} else // Si le joueur n'a pas la permission
			{
				p.sendMessage("§f[§4Player§6Shop§f] " + Strings.getMessage("PLAYER_NOT_HAVE_PERMISSION"));
			}

		// Permet d'améliorer son shop
		} else if (args.length == 1 && args[0].equalsIgnoreCase("upgrade")) {

			if (p.hasPermission("playershop.upgrade")) {

				if (!sql) {
					Shop sh = new Shop(p);
					if (!sh.isExist()) {
						p.sendMessage("§f[§4Player§6Shop§f] " + Strings.getMessage("PLAYER_NOT_HAVE_SHOP"));
						return true;
					}
				} else {
					MySQL db = new MySQL();
					if (db.hasShop(p.getUniqueId()) == false) {
						p.sendMessage("§f[§4Player§6Shop§f] " + Strings.getMessage("PLAYER_NOT_HAVE_SHOP"));
						return true;
					}
				}

				Shop sh = new Shop(p);
				sh.upgradeShop();

				// Si le joueur n'a pas la permission
			} else {
				p.sendMessage("§f[§4Player§6Shop§f] " + Strings.getMessage("PLAYER_NOT_HAVE_PERMISSION"));
			}

		// Permet de voir la liste des shops existant
		} else if (args.length == 0) {
			new ShopFunc(main).listShops(p);
		}

		else if (args.length == 1 && args[0].equalsIgnoreCase("convert")) {
			if (sender.isOp()) {
				new shopFile().toUUID();
				sender.sendMessage("§f[§4Player§6Shop§f] " + Strings.getMessage("CONVERTED_TO_UUID"));
			} else {
				sender.sendMessage("§f[§4Player§6Shop§f] " + Strings.getMessage("ONLY_OPS_USE_COMMAND"));
				return true;
			}

		}

		return true;
	}
}
