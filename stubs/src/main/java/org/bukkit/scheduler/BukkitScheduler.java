// Stand-in for the Bukkit API (README.md): only the members that PlayerShop and the stand-in server call.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;

/** Tasks run on the server's thread when tick() reaches their tick (20 ticks a second). */
public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        BukkitTask t = new BukkitTask(plugin, task, currentTick + Math.max(1, delay));
        tasks.add(t);
        return t;
    }

    public void cancelTasks(Plugin plugin) {
        for (BukkitTask t : tasks) {
            if (t.owner == plugin) t.cancel();
        }
    }

    public void tick() {
        currentTick++;
        for (BukkitTask t : new ArrayList<>(tasks)) {
            if (t.dueTick > currentTick) continue;
            tasks.remove(t);
            if (t.cancelled) continue;
            try {
                t.task.run();
            } catch (RuntimeException e) {
                Logger.getLogger("Minecraft").log(Level.WARNING, "Task of " + t.owner.getName() + " threw an exception", e);
            }
        }
    }
}
