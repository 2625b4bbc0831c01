/*
 * Binds the shared localization lookup to the hu-HU language code.
 */
package me.CRaft.PlayerShop.lang;

import me.CRaft.PlayerShop.util.Localization;

public class Localization_huHU extends Localization {
    public Localization_huHU() {
        super("hu-HU");
    }
}
