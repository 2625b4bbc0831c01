// Stand-in for the CrazyAdvancements API (README.md): only the members that PlayerShop and the stand-in server call.
package eu.endercentral.crazy_advancements;

import org.bukkit.Material;

public class AdvancementDisplay {
    public enum AdvancementFrame { TASK, GOAL, CHALLENGE }

    private final Material icon;
    private final String title;
    private final String description;
    private final AdvancementFrame frame;
    private String backgroundTexture;
    private float x, y;

    /**
     * This stub drops showToast, announceChat and visibility, which the real AdvancementDisplay
     * keeps.
     */
    public AdvancementDisplay(Material icon, String title, String description, AdvancementFrame frame, boolean showToast,
            boolean announceChat, AdvancementVisibility visibility) {
        this.icon = icon;
        this.title = title;
        this.description = description;
        this.frame = frame;
    }

    public String getTitle() { return title; }
    public void setBackgroundTexture(String backgroundTexture) { this.backgroundTexture = backgroundTexture; }

    public void setCoordinates(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
