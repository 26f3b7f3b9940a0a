// Stand-in for the Paper API, written from RallaTra's calls: repeating tasks, counted in ticks.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/**
 * Bukkit's runTaskTimer methods return a BukkitTask; these return int ids.
 */
public interface BukkitScheduler {

    /** Returns the task's id. */
    int runTaskTimer(Plugin plugin, Runnable task, long delay, long period);

    /** The stand-in runs it on the tick thread too. */
    int runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period);

    void cancelTask(int taskId);
}
