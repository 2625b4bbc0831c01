/*
 * Plugin entry point that, on enable, applies the language setting, rejects unsupported server
 * versions, checks for updates, hooks Citizens NPCs when that plugin is present, registers the
 * shop, GUI, management and advancement listeners, brings config.yml to the current layout, binds
 * Vault's economy and finally attaches the trade and shop commands. The steps run in that order,
 * and each early return skips everything after it, so a server without Vault or on an unsupported
 * version gets no commands. The static econ field holds the economy handle that setupEconomy
 * fills.
 */
package me.CRaft.PlayerShop;

import eu.endercentral.crazy_advancements.CrazyAdvancements;
import eu.endercentral.crazy_advancements.manager.AdvancementManager;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.logging.Logger;

import me.CRaft.PlayerShop.File.Migrate;
import me.CRaft.PlayerShop.command.cmd_shop;
import me.CRaft.PlayerShop.command.cmd_trade;
import me.CRaft.PlayerShop.func.FunctionListeners;
import me.CRaft.PlayerShop.func.ManagementListener;
import me.CRaft.PlayerShop.func.ShopManagement;
import me.CRaft.PlayerShop.func.Shop.ShopGUI;
import me.CRaft.PlayerShop.util.AdvancementsUtil;
import me.CRaft.PlayerShop.util.DevBuildReminder;
import me.CRaft.PlayerShop.util.Metrics;
import me.CRaft.PlayerShop.util.NPCListener;
import me.CRaft.PlayerShop.util.ShopTrait;
import me.CRaft.PlayerShop.util.TabComplete;
import me.CRaft.PlayerShop.util.UpdateRemindListener;
import me.CRaft.PlayerShop.util.Updater;
import me.CRaft.PlayerShop.util.versionUtil;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.trait.TraitInfo;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class PlayerShop extends JavaPlugin {
    /**
     * Static, so it is reachable without a plugin instance; it stays null until setupEconomy finds
     * a provider, and stays null if onEnable returns before that call.
     */
    public static Economy econ = null;
    /**
     * Starts as the plugin's in-memory config; onEnable later replaces it with a fresh load of
     * config.yml from disk, after which it is a separate object from getConfig().
     */
    public FileConfiguration config = getConfig();
    File configFile = new File(this.getDataFolder(), "config.yml");
    public Logger log = Logger.getLogger("Minecraft");
    String prefix = "[PlayerShop] ";
    private PluginManager pluginManager = Bukkit.getPluginManager();

    public AdvancementManager manager;
    public AdvancementsUtil advancementsUtil;


    /**
     * Returns true only when the Vault plugin is loaded and enabled and some plugin has registered
     * an Economy service; the provider is looked up through Bukkit's services manager, so Vault
     * being enabled without an economy provider still yields false.
     */
    private boolean setupEconomy() {
        if (this.getServer().getPluginManager().getPlugin("Vault") == null
                || !this.getServer().getPluginManager().getPlugin("Vault").isEnabled()) {
            log.severe(prefix + "Vault is not found in this server!");
            return false;
        } else {
            log.info(prefix + "Vault found in this server!");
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
        // Read first because Strings, built below, takes its messages from this setting.
        String localization = this.getConfig().getString("localization");

        // English codes keep the defaults compiled into Strings; any other code needs
        // localization/<code>.yml in the data folder, e.g. de-DE needs localization/de-DE.yml.
        if(!localization.equalsIgnoreCase("en-US") && !localization.equalsIgnoreCase("en-GB")) {
            File locF = new File(this.getDataFolder() + File.separator + "localization", localization + ".yml");
            if(!locF.exists()) {
                log.severe("§f[§4Player§6Shop§f] §4The specified language is unavailable, language changed to en-US.");
                // The fallback is set in memory only; Strings then rereads it as en-US and leaves
                // its English defaults in place.
                this.getConfig().set("localization", "en-US");
            }
            // Loads the localized messages into the static fields of Strings
            new Strings();
        }

        ConsoleCommandSender console = Bukkit.getConsoleSender();

        versionUtil versionChecker = new versionUtil();
        // Checked before any listener or command is registered, so an unsupported server ends up
        // with nothing from this plugin.
        if(!versionChecker.isServerSupported(Bukkit.getBukkitVersion())){
            console.sendMessage("§f[§4Player§6Shop§f] §4You are using unsupported version of Bukkit/Spigot!");
            Bukkit.getPluginManager().disablePlugin(this);
            return;
        }

        /*
         * Update checker
         */
        Updater updater = new Updater(this,93373, this.getFile(), Updater.UpdateType.NO_DOWNLOAD, false);
        // The result is only used below when the build is not a development one.
        Updater.UpdateResult result = updater.getResult();

        if (pluginManager.getPlugin("Citizens") == null) {
            console.sendMessage("§f[§4Player§6Shop§f] §4Citizens2 not found on this server! NPCs are disabled!");
        } else {
            getServer().getPluginManager().registerEvents(new NPCListener(this), this);
            CitizensAPI.getTraitFactory().registerTrait(TraitInfo.create(ShopTrait.class).withName("PlayerShop NPC"));
            console.sendMessage("§f[§4Player§6Shop§f] §2Citizens2 found on this server! NPCs are enabled");
        }
        // A version containing -DEV, such as 2.0-DEV, skips the update message and registers a
        // reminder listener instead.
        if (getDescription().getVersion().contains("-DEV")) {
            console.sendMessage("§f[§4Player§6Shop§f] " + Strings.getMessage("DEVELOPMENT_BUILD_WARNING"));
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
                case UPDATE_AVAILABLE:
                    console.sendMessage("§e|*************************************************************|");
                    console.sendMessage("");
                    console.sendMessage(String.format("§4    %s is available. Download from BukkitDev!",
                            updater.getLatestName()));
                    console.sendMessage("");
                    console.sendMessage("§e|*************************************************************|");
                    // The part after the first 'v' in the latest name is taken as the version,
                    // e.g. Shop v2.1 gives 2.1; a name with no 'v' throws
                    // ArrayIndexOutOfBoundsException, which the empty catch absorbs, so no
                    // reminder listener is registered.
                    try {
                        this.getServer().getPluginManager().registerEvents(
                                new UpdateRemindListener(updater.getLatestName().split("v")[1]), this);
                    } catch (Exception e) {
                    }
                    break;
                default:
                    break;
            }
        }
        // Reloaded from config.yml before the listeners below are constructed with this plugin.
        config = YamlConfiguration.loadConfiguration(configFile);
        this.getServer().getPluginManager().registerEvents(new FunctionListeners(this), this);
        // GUIListener and selectAmount are inner classes, so each needs an outer instance, created
        // here only to build the listener.
        this.getServer().getPluginManager().registerEvents(new ShopGUI().new GUIListener(this), this);
        this.getServer().getPluginManager().registerEvents(new ManagementListener(this), this);
        this.getServer().getPluginManager().registerEvents(new ShopManagement(this).new selectAmount(), this);
        // Assigned before AdvancementsUtil and its listener are created with this plugin, so by
        // then both fields hold values.
        manager = CrazyAdvancements.getNewAdvancementManager();
        advancementsUtil = new AdvancementsUtil(this);
        this.getServer().getPluginManager().registerEvents(new AdvancementListener(this, advancementsUtil), this);

        File ff = new File(this.getDataFolder() + File.separator + "shop");
        // mkdirs also creates the data folder itself on a first start.
        if (!ff.exists()) ff.mkdirs();

        if (!new File(this.getDataFolder(), "config.yml").exists()) {
            this.saveDefaultConfig();
            // getConfig() was read before the file existed: reread it, or the next save writes
            // only the values set since.
            this.reloadConfig();
        } else if (new File(this.getDataFolder(), "config.yml").exists() &&
                ((config.get("cfgver") == null) || (config.getInt("cfgver") != 5))) {
            // A config without cfgver, or with any value other than 5, counts as outdated: it is
            // renamed to config_old.yml, replacing an earlier backup, and a fresh default is
            // written before Migrate runs.
            File f = new File(this.getDataFolder(), "config.yml");
            if (new File(this.getDataFolder(), "config_old.yml").exists())
                new File(this.getDataFolder(), "config_old.yml").delete();
            f.renameTo(new File(this.getDataFolder(), "config_old.yml"));
            f = new File(this.getDataFolder(), "config.yml");
            // saveDefaultConfig does not overwrite an existing file, so config.yml must be gone
            // for the new default to be written; deleting it covers the case where the rename left
            // it in place.
            f.delete();
            saveDefaultConfig();

            Migrate migrator = new Migrate();
            migrator.migrateSettings();
        }
        // Read again, as the first start or the migration above wrote a new config.yml.
        config = YamlConfiguration.loadConfiguration(configFile);

        // Vault is checked only after the listeners are registered; on failure the plugin is
        // disabled and no commands are bound.
        if (!setupEconomy()) {
            log.severe(String.format("[%s] Disabled due to no Vault dependency found!", getDescription().getName()));
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        // Metrics are created only when the metrics key is true; a missing key reads as false.
        if (config.getBoolean("metrics")) {
            Metrics metrics = new Metrics(this);
            metrics.addCustomChart(new Metrics.SimplePie("used_language", new Callable<String>() {
                @Override
                public String call() throws Exception {
                    // Reads getConfig() each time the chart is sampled, not the config field, so
                    // it reports the in-memory language, including an en-US fallback set above.
                    return getConfig().getString("localization");
                }
            }));
        }
        // These names must be declared as commands in the plugin description; Bukkit returns null
        // for an undeclared one.
        Bukkit.getPluginCommand("trade").setExecutor(new cmd_trade(this));
        Bukkit.getPluginCommand("shop").setExecutor(new cmd_shop(this));
        Bukkit.getPluginCommand("shop").setTabCompleter(new TabComplete());

        console.sendMessage("§f[§4Player§6Shop§f] §2Enabled successfully!");
    }

    @Override
    public void onDisable() {
        log.info(prefix + "Disabled successfully");
    }
}
