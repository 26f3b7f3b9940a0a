// Stand-in for the Paper API, written from RallaTra's calls: a task that can schedule and cancel itself.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {

    private Plugin plugin;
    private int taskId;

    public void runTaskTimer(Plugin plugin, long delay, long period) {
        this.plugin = plugin;
        this.taskId = plugin.getServer().getScheduler().runTaskTimer(plugin, this, delay, period);
    }

    public void cancel() {
        if (plugin != null) plugin.getServer().getScheduler().cancelTask(taskId);
    }
}
