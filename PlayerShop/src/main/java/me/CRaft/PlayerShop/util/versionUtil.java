/*
 * Checks a server version string against a fixed list of accepted "x.y.z-R0.1-SNAPSHOT" strings.
 */
package me.CRaft.PlayerShop.util;

import java.util.ArrayList;

public class versionUtil {

    private ArrayList<String> supportedVersions = new ArrayList<String>();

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
        supportedVersions.add("1.16.1-R0.1-SNAPSHOT");
    }

    public boolean isServerSupported(String serverVersion) {
        // The match is exact string equality, so "1.16-R0.1-SNAPSHOT" returns false because it is
        // not in the list.
        return supportedVersions.contains(serverVersion);
    }

}
