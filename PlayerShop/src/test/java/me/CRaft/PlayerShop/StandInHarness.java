package me.CRaft.PlayerShop;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.server.StandInServer;

/**
 * Starts the stand-in server in a fresh folder with the plug-in loaded from its built classes,
 * and reads what the server printed.
 */
public abstract class StandInHarness {
    public static final String PREFIX = "§f[§4Player§6Shop§f] ";

    @TempDir
    public File dir;
    public StandInServer server;
    public File pluginClasses = new File("target/classes");

    @AfterEach
    public void stopServer() {
        if (server != null) server.stop();
    }

    /** Starts (or restarts) the server on the same folder. */
    public StandInServer start() throws IOException {
        stopServer();
        server = new StandInServer(dir);
        server.start(Collections.singletonList(pluginClasses));
        return server;
    }

    public void run(String... lines) {
        for (String line : lines) server.line(line);
    }

    /** Everything printed since the last clear. */
    public String out() {
        return String.join("\n", server.output);
    }

    public void clear() {
        server.output.clear();
    }

    /** The messages sent to a player since the last clear. */
    public List<String> sent(String player) {
        List<String> msgs = new ArrayList<>();
        for (String line : server.output) {
            if (line.startsWith("to " + player + ": ")) msgs.add(line.substring(player.length() + 5));
        }
        return msgs;
    }

    public void assertSent(String player, String message) {
        assertTrue(sent(player).contains(message), () -> player + " was not sent " + message + " but " + sent(player));
    }

    public void assertPrinted(String fragment) {
        assertTrue(out().contains(fragment), () -> "not printed: " + fragment + "\n" + out());
    }

    public File data(String path) {
        return new File(dir, "plugins/PlayerShop/" + path);
    }

    public YamlConfiguration yaml(String path) {
        return YamlConfiguration.loadConfiguration(data(path));
    }

    public void write(String path, String... lines) throws IOException {
        File f = new File(dir, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), Collections.singletonList(String.join("\n", lines)), StandardCharsets.UTF_8);
    }

    /** The lines of the player's inventory as the server shows them. */
    public String inventory(String player) {
        clear();
        run("inv " + player);
        return server.output.stream().collect(Collectors.joining("\n"));
    }

    /** The shop file of a player the server knows. */
    public YamlConfiguration shop(String player) {
        return yaml("shop/" + server.getOfflinePlayer(player).getUniqueId() + ".yml");
    }

    /** How many items of the material the online player holds. */
    public int count(String player, Material material) {
        int n = 0;
        for (ItemStack is : server.player(player).getInventory()) {
            if (is != null && is.getType() == material) n += is.getAmount();
        }
        return n;
    }

    /** The Vault balance of a player the server knows. */
    public double balance(String player) {
        return server.getServicesManager().getRegistration(Economy.class).getProvider().getBalance(server.getOfflinePlayer(player));
    }
}
