/*
 * Completes the shop command's arguments. The first argument is offered the five subcommand names.
 * The second argument after "add" is offered HAND plus the item types a player holds.
 */
package me.CRaft.PlayerShop.util;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class TabComplete implements TabCompleter {

    @Override
    public List<String> onTabComplete(CommandSender commandSender, Command command, String commandLabel, String[] args) {
        // For "add <item>", offers HAND plus each distinct material in a player sender's inventory.
        if (args.length == 2 && args[0].equalsIgnoreCase("add") && commandSender instanceof Player) {
            List<String> list = new ArrayList<>();
            list.add("HAND");
            for (ItemStack item : ((Player)commandSender).getInventory()) {
                if (item != null) {
                    // The contains check keeps each material name once, so 3 stacks of STONE add
                    // only one STONE.
                    if (!list.contains(item.getType().name())) {
                        list.add(item.getType().name());
                    }
                }
            }
            return list;
        } else if (args.length == 1) {
            List<String> list = new ArrayList<>();
            list.add("add");
            list.add("visit");
            list.add("remove");
            list.add("delete");
            list.add("upgrade");
            return list;
        }
        // Bukkit falls back to its default completion, online player names, when null is returned.
        return null;
    }

}
