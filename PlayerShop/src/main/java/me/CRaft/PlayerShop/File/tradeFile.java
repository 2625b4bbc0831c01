/*
 * Loads and saves trade.yml in the PlayerShop data folder, keeping the file and its parsed
 * contents between calls.
 */
package me.CRaft.PlayerShop.File;

import java.io.File;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class tradeFile {

	private File tradeFile = null;
	private FileConfiguration trades = null;

	@SuppressWarnings("deprecation")
	public FileConfiguration getTrades() {
		tradeFile = new File(Bukkit.getPluginManager().getPlugin("PlayerShop").getDataFolder() + File.separator
				+ "trade.yml");
		trades = YamlConfiguration.loadConfiguration(tradeFile);
		return trades;
	}

	public void saveTrades() {
		// Nothing is saved until getTrades has run once.
		if (tradeFile == null || trades == null) {
			return;
		}
		try {
			trades.save(tradeFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public boolean isExist() {
		if (tradeFile == null || trades == null) {
			return false;
		}
		if (!tradeFile.exists()) {
			return false;
		}
		return true;
	}
}
