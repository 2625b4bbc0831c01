/*
 * Moves data from config_old.yml into config.yml and per-player shop files. Both YAML files are
 * loaded once when a Migrate is built, so the PlayerShop plugin must already be registered by
 * then. migrateSettings and migrateMySQL both write into the same in-memory newCfg before saving,
 * so calling both keeps both sets of keys. Each of them then reloads the plugin config so the
 * running plugin sees the change.
 */
package me.CRaft.PlayerShop.File;

import java.io.File;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class Migrate {
	File oldCfg = new File(Bukkit.getPluginManager().getPlugin("PlayerShop").getDataFolder(), "config_old.yml");
	@SuppressWarnings("deprecation")
	FileConfiguration newCfg = YamlConfiguration.loadConfiguration(new File(Bukkit.getPluginManager().getPlugin("PlayerShop").getDataFolder(), "config.yml"));
	@SuppressWarnings("deprecation")
	FileConfiguration old = YamlConfiguration.loadConfiguration(oldCfg);
	
	public void migrateSettings() {
		// Missing keys read as 0 through getLong, so an absent shop_price is written as 0.
		newCfg.set("shop_price", old.getLong("shop_price"));
		newCfg.set("upgrade_price", old.getLong("upgrade_price"));
		newCfg.set("LastID", old.getLong("LastID"));
		newCfg.set("lastTradeID", old.getLong("lastTradeID"));
		try {
			newCfg.save(new File(Bukkit.getPluginManager().getPlugin("PlayerShop").getDataFolder(), "config.yml"));
			Bukkit.getPluginManager().getPlugin("PlayerShop").reloadConfig();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void migrateShops() {
		shopFile sf = new shopFile();
		for(String cs : old.getConfigurationSection("shops").getKeys(false)) {
			// Each old key is a player name, resolved to the UUID that selects that player's shop
			// file.
			FileConfiguration shop = sf.getShop(Bukkit.getOfflinePlayer(cs).getUniqueId());
			shop.set("level", old.getInt("shops."+cs+".level"));
			shop.set("items_on_sale", old.getInt("shops."+cs+".items_on_sale"));
			// Item entries keep their old keys and are placed at the top level of the shop file.
			for(String cs2 : old.getConfigurationSection("shops."+cs+".items").getKeys(false)) {
				shop.set(cs2+".item", old.getItemStack("shops."+cs+".items."+cs2+".item"));
				shop.set(cs2+".price",old.getInt("shops."+cs+".items."+cs2+".price"));
			}
			// Saved once per player, after all of that player's items are set.
			sf.saveShop();
		}
	}
	
	public void migrateMySQL() {
		boolean use = old.getBoolean("mysql.use");
		String host = old.getString("mysql.hostname");
		String database = old.getString("mysql.database");
		String user = old.getString("mysql.user");
		String password = old.getString("mysql.password");
		int port = old.getInt("mysql.port");
		newCfg.set("mysql.use", use);
		newCfg.set("mysql.hostname", host);
		newCfg.set("mysql.database", database);
		newCfg.set("mysql.user", user);
		newCfg.set("mysql.password", password);
		newCfg.set("mysql.port", port);
		try {
			newCfg.save(new File(Bukkit.getPluginManager().getPlugin("PlayerShop").getDataFolder(), "config.yml"));
			Bukkit.getPluginManager().getPlugin("PlayerShop").reloadConfig();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
