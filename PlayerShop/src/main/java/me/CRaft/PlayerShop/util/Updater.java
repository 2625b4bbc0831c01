package me.CRaft.PlayerShop.util;

import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.bukkit.plugin.Plugin;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * Asks the BukkitDev files API for the newest file of a project. Its name ends in "v<version>",
 * and that version is compared with the plug-in's. The API's address is the system property
 * bukkitdev.host.
 */
public class Updater {

    public enum UpdateType {
        NO_DOWNLOAD
    }

    public enum UpdateResult {
        NO_UPDATE,
        UPDATE_AVAILABLE,
        FAIL_DBO
    }

    private UpdateResult result = UpdateResult.FAIL_DBO;
    private String latestName;

    /**
     * NO_DOWNLOAD only checks, it never downloads. No answer, or no file, gives FAIL_DBO.
     */
    public Updater(Plugin plugin, int projectId, File file, UpdateType type, boolean announce) {
        String host = System.getProperty("bukkitdev.host", "https://api.curseforge.com");
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(host + "/servermods/files?projectIds=" + projectId).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.addRequestProperty("User-Agent", plugin.getName() + " Updater");
            JSONArray files = (JSONArray) JSONValue.parse(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8));
            if (files == null || files.isEmpty()) {
                plugin.getLogger().warning("The updater found no files for project " + projectId);
                return;
            }
            latestName = (String) ((JSONObject) files.get(files.size() - 1)).get("name");
            String latestVersion = latestName.substring(latestName.lastIndexOf('v') + 1);
            result = latestVersion.equals(plugin.getDescription().getVersion()) ? UpdateResult.NO_UPDATE : UpdateResult.UPDATE_AVAILABLE;
            if (announce) {
                plugin.getLogger().info("The latest version is " + latestName);
            }
        } catch (Exception e) {
            plugin.getLogger().warning("The updater could not contact BukkitDev: " + e);
        }
    }

    public UpdateResult getResult() {
        return result;
    }

    public String getLatestName() {
        return latestName;
    }
}
