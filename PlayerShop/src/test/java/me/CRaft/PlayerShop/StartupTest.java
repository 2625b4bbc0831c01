/*
 * StandInServer reads the server version and the list of present plugins from the system
 * properties standin.bukkitVersion and standin.plugins, which must be set before start(). The
 * update check reads servermods-files.json, which is written into the server folder before start.
 * Operators are told about updates or a DEV build when they join, and other players are told
 * nothing.
 */
package me.CRaft.PlayerShop;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** What onEnable checks and announces at start: server version, Vault, updates, dev builds. */
public class StartupTest extends StandInHarness {
    /**
     * The plugin under test reports version 2.0 here, and 2.1 is the newer file named in the JSON.
     */
    static final String UPDATE = PREFIX + "§4The plugin has a new update! Your version: §62.0§4, new plugin version: §62.1§4.";
    /**
     * The constant has no PREFIX; each use adds it.
     */
    static final String DEV = "§4This server uses DEV version of PlayerShop. If you found any bug/issue please write to the developer!";

    /**
     * This is a second temporary folder, so the DEV copy of the built classes never touches
     * target/classes.
     */
    @TempDir
    public File devClasses;

    @AfterEach
    public void clearSettings() {
        // System properties are JVM-wide, so they are cleared after every test to keep them out of
        // later tests.
        System.clearProperty("standin.bukkitVersion");
        System.clearProperty("standin.plugins");
    }

    private boolean enabled() {
        return server.getPluginManager().getPlugin("PlayerShop").isEnabled();
    }

    @Test
    public void unsupportedServerVersionDisablesThePlugin() throws Exception {
        System.setProperty("standin.bukkitVersion", "1.17-R0.1-SNAPSHOT");
        start();
        assertPrinted("console: " + PREFIX + "§4You are using unsupported version of Bukkit/Spigot!");
        assertFalse(enabled());
        assertFalse(out().contains("Enabled successfully"));
    }

    @Test
    public void noVaultDisablesThePlugin() throws Exception {
        // The plugin list leaves out Vault. The plugin disables itself, and /shop then gets the
        // server's unknown-command reply.
        System.setProperty("standin.plugins", "Citizens,CrazyAdvancements");
        start();
        assertPrinted("SEVERE: [PlayerShop] Disabled due to no Vault dependency found!");
        assertFalse(enabled());
        run("join Steve", "Steve /shop create");
        assertSent("Steve", "Unknown command. Type \"/help\" for help.");
    }

    @Test
    public void newerFileOnBukkitDevIsAnnouncedToOperatorsOnly() throws Exception {
        // A newer file triggers a console line. Steve, an operator, gets UPDATE on join; Alex gets
        // nothing.
        write("servermods-files.json", "[{\"name\":\"PlayerShop v2.0\"},{\"name\":\"PlayerShop v2.1\"}]");
        start();
        assertPrinted("console: §4    PlayerShop v2.1 is available. Download from BukkitDev!");
        run("join Steve op", "join Alex");
        assertSent("Steve", UPDATE);
        assertTrue(sent("Alex").isEmpty(), () -> "Alex was sent " + sent("Alex"));
    }

    @Test
    public void runningTheNewestVersionRemindsNobody() throws Exception {
        write("servermods-files.json", "[{\"name\":\"PlayerShop v1.9\"},{\"name\":\"PlayerShop v2.0\"}]");
        start();
        // The console line's leading spaces are matched exactly.
        assertPrinted("console: §4                PlayerShop is up to date!");
        assertFalse(out().contains("is available"));
        run("join Steve op");
        assertTrue(sent("Steve").isEmpty(), () -> "Steve was sent " + sent("Steve"));
    }

    @Test
    public void developmentBuildWarnsConsoleAndOperatorsInsteadOfUpdates() throws Exception {
        Path from = pluginClasses.toPath();
        // Files.walk lists each folder before its contents, so every target folder is created
        // before its files are copied in. The root maps to devClasses itself, which already
        // exists.
        try (Stream<Path> files = Files.walk(from)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Path to = devClasses.toPath().resolve(from.relativize(f).toString());
                if (Files.isDirectory(f)) Files.createDirectories(to);
                else Files.copy(f, to);
            }
        }
        Path yml = devClasses.toPath().resolve("plugin.yml");
        String text = new String(Files.readAllBytes(yml), StandardCharsets.UTF_8);
        // The (?m) flag lets ^ and $ match each line, so only the version line of plugin.yml is
        // rewritten.
        Files.write(yml, text.replaceAll("(?m)^version: .*$", "version: 2.0-DEV").getBytes(StandardCharsets.UTF_8));
        // pluginClasses must be reassigned before start(), which loads whatever folder it names.
        pluginClasses = devClasses;
        // Even with 2.1 published, the DEV build shows its warning instead of any update notice.
        write("servermods-files.json", "[{\"name\":\"PlayerShop v2.1\"}]");
        start();
        assertPrinted("Enabling PlayerShop v2.0-DEV");
        assertPrinted("console: " + PREFIX + DEV);
        assertFalse(out().contains("is available"));
        run("join Steve op", "join Alex");
        assertSent("Steve", PREFIX + DEV);
        assertFalse(sent("Steve").contains(UPDATE));
        assertTrue(sent("Alex").isEmpty(), () -> "Alex was sent " + sent("Alex"));
    }
}
