// Stand-in for the Citizens API (README.md): only the members that PlayerShop and the stand-in server call.
package net.citizensnpcs.api.trait;

import java.util.HashMap;
import java.util.Map;

/** Makes the traits registered with it; an unregistered trait class gives null. */
public class TraitFactory {
    private final Map<Class<? extends Trait>, TraitInfo> registered = new HashMap<>();

    public void registerTrait(TraitInfo info) { registered.put(info.getTraitClass(), info); }

    public <T extends Trait> T getTrait(Class<T> clazz) {
        if (!registered.containsKey(clazz)) return null;
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot make trait " + clazz.getName(), e);
        }
    }
}
