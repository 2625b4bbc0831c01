/*
 * Manages one player's shop YAML in the data folder's shop directory, with the file named by the
 * player's UUID. getShop sets the file and configuration that saveShop, isExist and delete then
 * act on, so it must be called first, and each call replaces the tracked shop. toUUID separately
 * renames name-keyed shop files to UUID-keyed ones.
 */
package me.CRaft.PlayerShop.File;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class shopFile {
	
	private File file = null;
	private FileConfiguration cfg = null;
	
	// Le fichier contenant le shop d'un joueur sera shop/<uuid du joueur>.yml

	public FileConfiguration getShop(UUID uuid)
	{
		file = new File(
			Bukkit.getPluginManager().getPlugin("PlayerShop").getDataFolder() +
				File.separator + "shop", uuid.toString() + ".yml");
		cfg = YamlConfiguration.loadConfiguration(file);
		return cfg;
	}
	
	public void saveShop()
	{
		// Does nothing before any getShop call or after delete has cleared both fields.
		if(file != null && cfg != null)
		{
			try {
				cfg.save(file);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public boolean isExist()
	{
		if(file != null && cfg != null)
		{
			// Loading never creates the file, so a new shop reads false until it is first saved.
			if(!file.exists())
			{
				return false;
			}
			else
			{
				return true;
			}
				
		}
		return false;
	}
	
	public void delete()
	{
		file.delete();
		cfg = null;
		file = null;
	}
	
	public void toUUID()
	{
		File file = new File(Bukkit.getPluginManager().getPlugin("PlayerShop").getDataFolder()
				+ File.separator + "shop");
		for(File shopFile : file.listFiles())
		{
			String fName = shopFile.getName();
			// Only players currently online are found by name here.
			OfflinePlayer oP = Bukkit.getPlayer(fName.replace(".yml", ""));
			// Joueur introuvable (hors ligne) : on laisse le fichier tel quel
			if(oP == null)
			{
				continue;
			}
			UUID uuid = oP.getUniqueId();
			shopFile.renameTo(new File(Bukkit.getPluginManager().getPlugin("PlayerShop").getDataFolder()
					+ File.separator + "shop", uuid.toString() + ".yml"));
		}
	}
	
}
