// Stand-in for the Bukkit API (README.md): only the members that PlayerShop and the stand-in server call.
package org.bukkit.permissions;

public enum PermissionDefault {
    TRUE, FALSE, OP, NOT_OP;

    public boolean getValue(boolean op) {
        return this == TRUE || this == OP && op || this == NOT_OP && !op;
    }

    /** "true", "false", "op" or "not op" (also "notop", "!op"); null for anything else. */
    public static PermissionDefault getByName(String name) {
        switch (name.toLowerCase(java.util.Locale.ROOT).replaceAll("[^a-z!]", "")) {
            case "true": return TRUE;
            case "false": return FALSE;
            case "op": return OP;
            case "notop": case "!op": return NOT_OP;
            default: return null;
        }
    }
}
