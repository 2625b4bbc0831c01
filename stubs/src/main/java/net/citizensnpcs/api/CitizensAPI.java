// Stand-in for the Citizens API (README.md): only the members that PlayerShop and the stand-in server call.
package net.citizensnpcs.api;

import net.citizensnpcs.api.npc.NPCRegistry;
import net.citizensnpcs.api.trait.TraitFactory;

/** Gives the registry and trait factory of the Citizens plug-in; without it there is none to give. */
public final class CitizensAPI {
    private static NPCRegistry registry;
    private static TraitFactory traitFactory;

    private CitizensAPI() { }

    public static void setImplementation(NPCRegistry npcRegistry, TraitFactory factory) {
        registry = npcRegistry;
        traitFactory = factory;
    }

    public static NPCRegistry getNPCRegistry() {
        if (registry == null) throw new IllegalStateException("no implementation set");
        return registry;
    }

    public static TraitFactory getTraitFactory() {
        if (traitFactory == null) throw new IllegalStateException("no implementation set");
        return traitFactory;
    }
}
