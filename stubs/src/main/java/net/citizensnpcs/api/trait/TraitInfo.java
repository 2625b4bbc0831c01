// Stand-in for the Citizens API (README.md): only the members that PlayerShop and the stand-in server call.
package net.citizensnpcs.api.trait;

public final class TraitInfo {
    private final Class<? extends Trait> trait;
    private String name;

    private TraitInfo(Class<? extends Trait> trait) { this.trait = trait; }

    public static TraitInfo create(Class<? extends Trait> trait) { return new TraitInfo(trait); }

    public TraitInfo withName(String name) {
        this.name = name;
        return this;
    }

    public Class<? extends Trait> getTraitClass() { return trait; }
}
