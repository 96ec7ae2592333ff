// Stand-in for Bukkit's org.bukkit.scheduler.BukkitScheduler: runs tasks after a number of server ticks.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
    /** Returns the task id, or -1 when the task could not be scheduled. */
    int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay);

    BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay);

    BukkitTask runTask(Plugin plugin, Runnable task);

    BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay);

    BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period);

    BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period);

    /** Returns the task id, or -1 when the task could not be scheduled. */
    int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period);

    void cancelTask(int taskId);
}
