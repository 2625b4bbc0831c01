// Stand-in for the Citizens plug-in (README.md): gives CitizensAPI its NPC registry and trait factory while enabled.
package standin.citizens;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.npc.NPCRegistry;
import net.citizensnpcs.api.trait.TraitFactory;

import org.bukkit.plugin.java.JavaPlugin;

public class CitizensPlugin extends JavaPlugin {
    private final NPCRegistry registry = new NPCRegistry();

    public NPCRegistry getRegistry() { return registry; }

    @Override
    public void onEnable() {
        CitizensAPI.setImplementation(registry, new TraitFactory());
    }

    @Override
    public void onDisable() {
        CitizensAPI.setImplementation(null, null);
    }
}
