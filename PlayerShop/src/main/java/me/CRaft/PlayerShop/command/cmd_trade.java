/*
 * Handles the /trade command for players, using the trade operations inherited from TradeOld. With
 * no arguments it opens the trade list. "add" checks the permission and arguments, builds the
 * offered and wanted stacks and passes them to addTrade. "remove" and a bare number both parse an
 * ID and pass it to removeTrade or trade.
 */
package me.CRaft.PlayerShop.command;

import me.CRaft.PlayerShop.PlayerShop;
import me.CRaft.PlayerShop.Strings;
import me.CRaft.PlayerShop.func.TradeOld;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class cmd_trade extends TradeOld implements CommandExecutor {

	public cmd_trade(PlayerShop main) {
		super(main);
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		// Si sender n'est pas un joueur
		if (!(sender instanceof Player)) {
			sender.sendMessage("§f[§4Player§6Shop§f] " + Strings.getMessage("USE_COMMAND_AS_PLAYER"));
			return true;
		}

		// Si la commande est /trade sans rien d'autre
		if (args.length == 0) {
			openTrades((Player) sender);

			// Si la commande est /trade add <item/hand> <pcs> <tradeTo> <pcs>
			} else if (args.length == 5 && args[0].equalsIgnoreCase("add")) {

				Material m = null;

				if (!(sender.hasPermission("playershop.trade.add"))) {
					sender.sendMessage("§f[§4Player§6Shop§f] " + Strings.getMessage("PLAYER_NOT_HAVE_PERMISSION"));
					return true;
				}

				// Every argument is checked here, before any ItemStack is built, so the later
				// parseInt calls on args[2] and args[4] cannot throw. A non-number such as "abc"
				// lands in the catch and gets the usage message.
				try {
					if (Integer.parseInt(args[2]) <= 0 || Integer.parseInt(args[4]) <= 0 || Material.matchMaterial(args[3]) == null
							|| (!args[1].equalsIgnoreCase("hand") && Material.matchMaterial(args[1]) == null)) {
						sender.sendMessage(
								"§f[§4Player§6Shop§f] §4Usage: /trade add <item/hand> <pcs> <tradeTo> <pcs>");
						return true;
					}
				} catch (NumberFormatException e) {
					sender.sendMessage(
							"§f[§4Player§6Shop§f] §4Usage: /trade add <item/hand> <pcs> <tradeTo> <pcs>");
					return true;
				}

				ItemStack trade = null;
				ItemStack tradeTo = null;

				ItemStack i = null;

				if (args[1].equalsIgnoreCase("hand")) {
					i = ((Player) sender).getInventory().getItemInMainHand();
				} else {
					m = Material.matchMaterial(args[1]);
					i = new ItemStack(m, Integer.parseInt(args[2]));
				}

				tradeTo = new ItemStack(Material.matchMaterial(args[3]), Integer.parseInt(args[4]));
				// Only the material of the held or named item is kept, with the count from
				// args[2]. For example, "/trade add hand 3 diamond 1" while holding 64 iron ingots
				// offers 3 iron ingots for 1 diamond.
				trade = new ItemStack(i.getType(), Integer.parseInt(args[2]));

				addTrade((Player) sender, trade, tradeTo);

				// Si la commande /trade add n'a pas ses 4 arguments d'ajout
				// d'item.
			} else if (args.length < 5 && args.length >= 1 && args[0].equalsIgnoreCase("add")) {
				sender.sendMessage(
						"§f[§4Player§6Shop§f] §4Usage: /trade add <item/hand> <pcs> <tradeTo> <pcs>");
				// Si le joueur veut enlever un troc
			} else if (args.length == 2 && args[0].equalsIgnoreCase("remove")) {

				try {
					removeTrade((Player) sender, Integer.parseInt(args[1]), true);
				} catch (NumberFormatException e) {
					sender.sendMessage("§f[§4Player§6Shop§f] " + "§4The ID is always number, not chararcter(s)");
				}

				// Si le joueur tape /trade remove sans ID
			} else if (args.length == 1 && args[0].equalsIgnoreCase("remove")) {
				sender.sendMessage("§f[§4Player§6Shop§f] §4Usage: /trade remove <ID>");
				// /trade <ID>
			} else if (args.length == 1) {
				try {
					int ID = Integer.parseInt(args[0]);
					trade((Player) sender, ID);
				} catch (NumberFormatException e) {
					sender.sendMessage("§f[§4Player§6Shop§f] " + "§4The ID is always number, not chararcter(s)");
				}
			}

		// The method always returns true, so Bukkit never prints the command's usage text from
		// plugin.yml.
		return true;
	}

}
