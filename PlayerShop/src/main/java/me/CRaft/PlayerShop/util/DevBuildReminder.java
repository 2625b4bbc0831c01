/*
 * Sends each operator a development-build warning taken from the Strings messages when they join.
 * Other players get nothing.
 */
package me.CRaft.PlayerShop.util;

import me.CRaft.PlayerShop.Strings;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * onJoin is called only once this listener has been registered.
 */
public class DevBuildReminder implements Listener {

    //For reminding operators that this is a development build
    @EventHandler
    public void onJoin(PlayerJoinEvent e)
    {
        Player p = e.getPlayer();

        if(p.isOp())
        {
            p.sendMessage("§f[§4Player§6Shop§f] " + Strings.getMessage("DEVELOPMENT_BUILD_WARNING"));
        }
    }
}
