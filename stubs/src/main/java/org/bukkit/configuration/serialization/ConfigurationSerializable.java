// Stand-in for the Bukkit API (README.md): only the members that PlayerShop and the stand-in server call.
package org.bukkit.configuration.serialization;

import java.util.Map;

/** Written to YAML as serialize()'s map under a "==" key naming the type, and read back from it. */
public interface ConfigurationSerializable {
    Map<String, Object> serialize();
}
