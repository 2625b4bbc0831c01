// Stand-in for the CrazyAdvancements API (README.md): only the members that PlayerShop and the stand-in server call.
package eu.endercentral.crazy_advancements;

public enum AdvancementVisibility {
    ALWAYS, VANILLA, HIDDEN
}
