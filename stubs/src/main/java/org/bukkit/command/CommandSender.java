// Stand-in for the Bukkit API (README.md): only the members that PlayerShop and the stand-in server call.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
    boolean hasPermission(String name);
    boolean isOp();
    String getName();
}
