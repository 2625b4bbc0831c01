/*
 * Boots the shop plugin. onEnable checks the server version, reports update status, hooks Citizens
 * NPCs when present, registers listeners, prepares the data folder and config, binds Vault's
 * economy and finally wires the trade and shop commands. The economy lookup fills the static econ
 * field that other classes can read through PlayerShop.econ. A step that cannot continue disables
 * the plugin and returns early, so nothing after it runs, including command registration.
 */
package me.CRaft.PlayerShop;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.logging.Logger;

import me.CRaft.PlayerShop.File.Migrate;
import me.CRaft.PlayerShop.command.cmd_shop;
import me.CRaft.PlayerShop.command.cmd_trade;
import me.CRaft.PlayerShop.func.FunctionListeners;
import me.CRaft.PlayerShop.func.Shop.ShopGUI;
import me.CRaft.PlayerShop.util.DevBuildReminder;
import me.CRaft.PlayerShop.util.Metrics;
import me.CRaft.PlayerShop.util.NPCListener;
import me.CRaft.PlayerShop.util.ShopTrait;
import me.CRaft.PlayerShop.util.UpdateRemindListener;
import me.CRaft.PlayerShop.util.Updater;
import me.CRaft.PlayerShop.util.versionUtil;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.trait.TraitInfo;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class PlayerShop extends JavaPlugin {

	/**
	 * Static so classes without a plugin reference can reach the economy; it stays null until
	 * setupEconomy finds a provider.
	 */
	public static Economy econ = null;

	/**
	 * Starts as Bukkit's cached config and is replaced in onEnable by a fresh read of config.yml
	 * from disk.
	 */
	public FileConfiguration config = getConfig();

	File configFile = new File(getDataFolder(), "config.yml");

	public Logger log = Logger.getLogger("Minecraft");

	String prefix = "[PlayerShop] ";

	/**
	 * Read at construction time from whatever config held then, before onEnable reloads it.
	 */
	ConfigurationSection seller = config.getConfigurationSection("shops");

	/**
	 * Succeeds only when the Vault plugin is loaded and enabled and an Economy provider is
	 * registered; otherwise it returns false.
	 */
	private boolean setupEconomy() {
		Plugin vault = getServer().getPluginManager().getPlugin("Vault");
		if (vault != null && vault.isEnabled()) {
			log.info(prefix + "Vault found in this server!");
		} else {
			log.severe(prefix + "Vault is not found in this server!");
			return false;
		}
		RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);

		if (rsp == null) {
			return false;
		}
		econ = rsp.getProvider();
		return econ != null;
	}

	@Override
	public void onEnable() {
		ConsoleCommandSender console = Bukkit.getConsoleSender();
		final Updater updater;
		versionUtil versionChecker = new versionUtil();
		// An unsupported Bukkit version disables the plugin before the updater or any listener is
		// created.
		if (!versionChecker.isServerSupported(Bukkit.getBukkitVersion())) {
			console.sendMessage("§f[§4Player§6Shop§f] §4You are using unsupported version of Bukkit/Spigot!");
			Bukkit.getPluginManager().disablePlugin(this);
			return;
		} else {
			// NO_DOWNLOAD makes the updater only check for a newer release, without fetching it.
			updater = new Updater(this, 93373, this.getFile(), Updater.UpdateType.NO_DOWNLOAD, false);
		}
		Updater.UpdateResult result = updater.getResult();

		// pluginManager is an instance field set when the plugin object is built, so it is already
		// filled here even though it is declared further down.
		if (pluginManager.getPlugin("Citizens") == null) {
			console.sendMessage("§f[§4Player§6Shop§f] §4Citizens2 not found on this server! NPCs are disabled!");
		} else {
			getServer().getPluginManager().registerEvents(new NPCListener(this), this);
			console.sendMessage("§f[§4Player§6Shop§f] §2Citizens2 found on this server! NPCs are enabled");
		}
		// Builds whose version contains -DEV skip the update report and get a reminder listener
		// instead.
		if (getDescription().getVersion().contains("-DEV")) {
			console.sendMessage("§f[§4Player§6Shop§f]  §4This server uses DEV version of PlayerShop. If you found any bug/issue please write to the developer!");
			Bukkit.getPluginManager().registerEvents(new DevBuildReminder(), this);
		} else {
			switch (result) {
			case NO_UPDATE:
				console.sendMessage("§e|*************************************************************|");
				console.sendMessage("");
				console.sendMessage("§4                PlayerShop is up to date!");
				console.sendMessage("");
				console.sendMessage("§e|*************************************************************|");
				break;
			case SUCCESS:

				break;
			case UPDATE_AVAILABLE:
				console.sendMessage("§e|*************************************************************|");
				console.sendMessage("");
				console.sendMessage(String.format("§4    %s is available. Download from BukkitDev!", updater.getLatestName()));
				console.sendMessage("");
				console.sendMessage("§e|*************************************************************|");
				try {
					// The text after the first v in the latest release name is passed as the
					// version; for a name like PlayerShop v1.5 that is 1.5. A name without a v
					// throws, and the empty catch skips the reminder listener.
					getServer().getPluginManager().registerEvents(new UpdateRemindListener(updater.getLatestName().split("v")[1]), this);
				} catch (Exception e) {
				}

				break;
			default:
				break;
			}

		}

		if (pluginManager.getPlugin("Citizens") != null) {
			CitizensAPI.getTraitFactory().registerTrait(TraitInfo.create(ShopTrait.class).withName("PlayerShop NPC"));
		}
		final Metrics metrics;
		// Reloads from disk, so edits made to the file since startup are seen.
		config = YamlConfiguration.loadConfiguration(configFile);
		getServer().getPluginManager().registerEvents(new FunctionListeners(this), this);
		getServer().getPluginManager().registerEvents(new ShopGUI().new GUIListener(this), this);
		File shopFolder = new File(getDataFolder() + File.separator + "shop");
		if (!shopFolder.exists()) {
			shopFolder.mkdir();
		}
		// A missing config is written from the bundled defaults and read again.
		if (!new File(getDataFolder(), "config.yml").exists()) {
			saveDefaultConfig();
			config = YamlConfiguration.loadConfiguration(configFile);
		} else if (new File(getDataFolder(), "config.yml").exists() && (config.get("cfgver") == null || config.getInt("cfgver") != 5)) {
			File file = new File(getDataFolder(), "config.yml");
			if (new File(getDataFolder(), "config_old.yml").exists()) {
				new File(getDataFolder(), "config_old.yml").delete();
			}
			file.renameTo(new File(getDataFolder(), "config_old.yml"));
			file = new File(getDataFolder(), "config.yml");
			file.delete();
			saveDefaultConfig();
			Migrate migrate = new Migrate();
			migrate.migrateSettings();
		}
		// Vault is checked only after the config work, so a missing economy still leaves the shop
		// folder and config files in place.
		if (!setupEconomy()) {
			log.severe(String.format("[%s] Disabled due to no Vault dependency found!", getDescription().getName()));
			getServer().getPluginManager().disablePlugin(this);
			return;
		}
		if (config.getBoolean("metrics")) {
			metrics = new Metrics(this);
			// The pie reports the localization setting, read from getConfig each time the chart is
			// sampled.
			metrics.addCustomChart(new Metrics.SimplePie("used_language", new Callable<String>() {
				@Override
				public String call() throws Exception {
					return PlayerShop.this.getConfig().getString("localization");
				}
			}));
		}
		// Commands are bound last, so any early return above leaves /trade and /shop without these
		// executors.
		Bukkit.getPluginCommand("trade").setExecutor(new cmd_trade(this));
		Bukkit.getPluginCommand("shop").setExecutor(new cmd_shop(this));
		log.info(prefix + "Enabled successfully!");
	}

	private PluginManager pluginManager = Bukkit.getPluginManager();

	@Override
	public void onDisable() {
		log.info(prefix + "Disabled successfully");
	}

}
