// Stand-in for the Bukkit API (README.md): only the members that PlayerShop and the stand-in server call.
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
