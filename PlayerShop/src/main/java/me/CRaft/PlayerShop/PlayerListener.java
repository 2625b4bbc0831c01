/*
 * A Bukkit event listener with no handler methods, so registering it handles no events.
 */
package me.CRaft.PlayerShop;

import org.bukkit.event.Listener;

@SuppressWarnings("null")
public class PlayerListener implements Listener{

}
