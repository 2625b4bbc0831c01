/*
 * Loads the YAML file for a language code from the plugin data folder's localization directory,
 * and each call replaces the stored file and configuration.
 */
package me.CRaft.PlayerShop.File;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class localizationFile {
	private File locFile = null;
	private FileConfiguration localization = null;
	
	public FileConfiguration getLocalization(String langCode)
	{
		locFile = new File(Bukkit.getPluginManager()
				.getPlugin("PlayerShop").getDataFolder() + File.separator
				+ "localization", langCode + ".yml");
		// A missing file yields an empty configuration rather than an error.
		localization = YamlConfiguration.loadConfiguration(locFile);
		return localization;
	}
}
