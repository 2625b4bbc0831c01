// Stand-in for the Citizens API (README.md): only the members that PlayerShop and the stand-in server call.
package net.citizensnpcs.api.npc;

import java.util.HashMap;
import java.util.Map;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.trait.Trait;

import org.bukkit.Location;

public class NPC {
    private final int id;
    private final String name;
    private final Map<Class<? extends Trait>, Trait> traits = new HashMap<>();
    private Location location;
    private boolean isProtected;

    public NPC(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() { return id; }
    public String getName() { return name; }
    public boolean isSpawned() { return location != null; }
    public Location getStoredLocation() { return location; }
    public void setProtected(boolean isProtected) { this.isProtected = isProtected; }

    public boolean spawn(Location at) {
        location = at;
        return true;
    }

    public void despawn() { location = null; }

    /** Adds the trait made by the trait factory; the trait class must be registered there. */
    public void addTrait(Class<? extends Trait> clazz) {
        Trait trait = CitizensAPI.getTraitFactory().getTrait(clazz);
        if (trait == null) throw new IllegalArgumentException("Trait " + clazz.getName() + " is not registered");
        traits.put(clazz, trait);
    }

    public boolean hasTrait(Class<? extends Trait> clazz) { return traits.containsKey(clazz); }
}
