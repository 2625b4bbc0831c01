/*
 * Parses tradeQueue.yml once, when the object is built, into the public queue field; saveQueues
 * writes that object's current contents back to the same file.
 */
package me.CRaft.PlayerShop.File;

import java.io.File;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class tradeQueue {

	private File file = new File(Bukkit.getPluginManager().getPlugin("PlayerShop").getDataFolder() + File.separator
			+ "tradeQueue.yml");
	public FileConfiguration queue = YamlConfiguration.loadConfiguration(file);

	public void saveQueues() {
		try {
			queue.save(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
