/*
 * On each join, sends operators a NEW_UPDATE_AVAILABLE message built from the running PlayerShop
 * version and the newVer passed in when the listener was made.
 */
package me.CRaft.PlayerShop.util;

import me.CRaft.PlayerShop.Strings;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class UpdateRemindListener implements Listener {
    String newVer;

    public UpdateRemindListener(String newVer)
    {
        this.newVer = newVer;
    }

    //For notifying about the update
    @EventHandler
    public void onJoin(PlayerJoinEvent e)
    {
        Player p = e.getPlayer();
        // The running version is read from the plugin's description.
        String version = Bukkit.getPluginManager().getPlugin("PlayerShop").getDescription().getVersion();

        if(p.isOp())
        {
            p.sendMessage("§f[§4Player§6Shop§f] " +  Strings.getMessage("NEW_UPDATE_AVAILABLE", version, newVer));
        }
    }
}
