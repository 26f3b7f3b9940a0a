// Stand-in for the Paper API, written from RallaTra's calls: what a plug-in asks of its server.
package org.bukkit;

import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    World getWorld(String name);
}
