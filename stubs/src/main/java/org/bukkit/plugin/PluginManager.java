// Stand-in for the Paper API, written from RallaTra's calls.
package org.bukkit.plugin;

public interface PluginManager {

    /** Calls the plug-in's onDisable and cancels its tasks. */
    void disablePlugin(Plugin plugin);
}
