// Stand-in for the CrazyAdvancements API (README.md): only the members that PlayerShop and the stand-in server call.
package eu.endercentral.crazy_advancements;

public class NameKey {
    private final String namespace;
    private final String key;

    public NameKey(String namespace, String key) {
        this.namespace = namespace.toLowerCase(java.util.Locale.ROOT);
        this.key = key.toLowerCase(java.util.Locale.ROOT);
    }

    /** "namespace:key"; without a colon the namespace is minecraft. */
    public NameKey(String key) {
        this(key.contains(":") ? key.split(":", 2)[0] : "minecraft", key.contains(":") ? key.split(":", 2)[1] : key);
    }

    public String getNamespace() { return namespace; }

    @Override
    public boolean equals(Object o) { return o instanceof NameKey && o.toString().equals(toString()); }

    @Override
    public int hashCode() { return toString().hashCode(); }

    @Override
    public String toString() { return namespace + ":" + key; }
}
