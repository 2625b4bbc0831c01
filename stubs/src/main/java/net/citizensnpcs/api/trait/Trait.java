// Stand-in for the Citizens API (README.md): only the members that PlayerShop and the stand-in server call.
package net.citizensnpcs.api.trait;

public abstract class Trait {
    private final String name;

    protected Trait(String name) { this.name = name; }

    public final String getName() { return name; }
}
