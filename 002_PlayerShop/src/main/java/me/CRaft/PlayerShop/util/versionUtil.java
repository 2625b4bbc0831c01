/*
 * Holds a fixed list of server version strings and says whether a given string matches one of them
 * exactly. The constructor fills the list, so each new instance builds its own copy.
 */
package me.CRaft.PlayerShop.util;

import java.util.ArrayList;

public class versionUtil {

    private ArrayList<String> supportedVersions = new ArrayList<>();

    public versionUtil() {
        supportedVersions.add("1.13-R0.1-SNAPSHOT");
        supportedVersions.add("1.13.1-R0.1-SNAPSHOT");
        supportedVersions.add("1.13.2-R0.1-SNAPSHOT");

        supportedVersions.add("1.14-R0.1-SNAPSHOT");
        supportedVersions.add("1.14.1-R0.1-SNAPSHOT");
        supportedVersions.add("1.14.2-R0.1-SNAPSHOT");
        supportedVersions.add("1.14.3-R0.1-SNAPSHOT");
        supportedVersions.add("1.14.4-R0.1-SNAPSHOT");

        supportedVersions.add("1.15-R0.1-SNAPSHOT");
        supportedVersions.add("1.15.1-R0.1-SNAPSHOT");
        supportedVersions.add("1.15.2-R0.1-SNAPSHOT");

    }

    /**
     * Matching is exact: "1.15.2-R0.1-SNAPSHOT" passes, while "1.15.3-R0.1-SNAPSHOT" or null
     * returns false.
     */
    public boolean isServerSupported(String serverVersion) {
        return supportedVersions.contains(serverVersion);
    }
}
