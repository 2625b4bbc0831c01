// Stand-in for the Citizens API (README.md): only the members that PlayerShop and the stand-in server call.
package net.citizensnpcs.api.npc;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.EntityType;

public class NPCRegistry {
    private final Map<Integer, NPC> npcs = new LinkedHashMap<>();
    private int nextId;

    public NPC createNPC(EntityType type, String name) {
        NPC npc = new NPC(nextId++, name);
        npcs.put(npc.getId(), npc);
        return npc;
    }

    public NPC getById(int id) { return npcs.get(id); }

    /** Removes and despawns the NPC; null is ignored. */
    public void deregister(NPC npc) {
        if (npc == null) return;
        npc.despawn();
        npcs.remove(npc.getId());
    }

    public List<NPC> sorted() { return new ArrayList<>(npcs.values()); }
}
