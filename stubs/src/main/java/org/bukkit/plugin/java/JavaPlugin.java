// Stand-in for the Bukkit API (README.md): only the members that PlayerShop and the stand-in server call.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/**
 * A plug-in's main class. The loader calls prepare() just before constructing it, so that the
 * description, data folder, file and config already work while the subclass's fields are set.
 * getConfig() reads config.yml from the data folder, with the jar's config.yml as defaults.
 */
public abstract class JavaPlugin implements Plugin {
    private static final ThreadLocal<Object[]> PENDING = new ThreadLocal<>();

    private final PluginDescriptionFile description;
    private final File dataFolder;
    private final File file;
    private final ClassLoader classLoader;
    private final File configFile;
    private FileConfiguration newConfig;
    private boolean enabled;

    public static void prepare(PluginDescriptionFile description, File dataFolder, File file, ClassLoader classLoader) {
        PENDING.set(new Object[] {description, dataFolder, file, classLoader});
    }

    public JavaPlugin() {
        Object[] init = PENDING.get();
        if (init == null) throw new IllegalStateException("JavaPlugin requires the server's plug-in loader");
        PENDING.remove();
        description = (PluginDescriptionFile) init[0];
        dataFolder = (File) init[1];
        file = (File) init[2];
        classLoader = (ClassLoader) init[3];
        configFile = new File(dataFolder, "config.yml");
    }

    @Override
    public final String getName() { return description.getName(); }
    @Override
    public final PluginDescriptionFile getDescription() { return description; }
    @Override
    public final File getDataFolder() { return dataFolder; }
    protected File getFile() { return file; }
    @Override
    public final boolean isEnabled() { return enabled; }
    @Override
    public Server getServer() { return Bukkit.getServer(); }
    /**
     * A plain logger named after the plugin, unlike Bukkit's PluginLogger, which prefixes each
     * message with the plugin's name.
     */
    @Override
    public Logger getLogger() { return Logger.getLogger(getName()); }

    /** Sets the state and calls onEnable or onDisable on a change. */
    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable();
        else onDisable();
    }

    @Override
    public FileConfiguration getConfig() {
        if (newConfig == null) reloadConfig();
        return newConfig;
    }

    @Override
    public void reloadConfig() {
        newConfig = YamlConfiguration.loadConfiguration(configFile);
        InputStream defaults = getResource("config.yml");
        if (defaults != null) {
            newConfig.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(defaults, StandardCharsets.UTF_8)));
        }
    }

    @Override
    public void saveConfig() {
        try {
            getConfig().save(configFile);
        } catch (IOException e) {
            getLogger().log(Level.SEVERE, "Could not save config to " + configFile, e);
        }
    }

    @Override
    public void saveDefaultConfig() {
        if (!configFile.exists()) saveResource("config.yml", false);
    }

    public void saveResource(String resourcePath, boolean replace) {
        File out = new File(dataFolder, resourcePath);
        try (InputStream in = getResource(resourcePath)) {
            if (in == null) throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found");
            // An existing file with replace false is left as it is without a word, unlike Bukkit,
            // which logs a warning that the file already exists.
            if (out.exists() && !replace) return;
            out.getParentFile().mkdirs();
            Files.copy(in, out.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            getLogger().log(Level.SEVERE, "Could not save " + out, e);
        }
    }

    /** A file of the plug-in's own jar or folder, or null. */
    public InputStream getResource(String filename) {
        try {
            // Only a URLClassLoader's own findResource is consulted, so any other loader gives
            // null here.
            URL url = classLoader instanceof URLClassLoader ? ((URLClassLoader) classLoader).findResource(filename) : null;
            return url == null ? null : url.openStream();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public void onEnable() { }

    @Override
    public void onDisable() { }
}
