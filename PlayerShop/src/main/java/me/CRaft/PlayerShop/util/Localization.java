/*
 * Resolves message paths to text for one fixed language code, using configuration fetched from the
 * inherited getLocalization.
 */
package me.CRaft.PlayerShop.util;

import me.CRaft.PlayerShop.File.localizationFile;

import org.bukkit.configuration.file.FileConfiguration;

public class Localization extends localizationFile {
    private String langCode;
    private FileConfiguration localization;

    public Localization(String langCode) {
        this.langCode = langCode;
    }

    public String getString(String path) {
        // Fetched anew on each call; the field keeps only the latest result.
        localization = getLocalization(langCode);

        return localization.getString(path);
    }

}
