// Stand-in for the Paper API, written from RallaTra's calls.
package org.bukkit.plugin;

import org.bukkit.Server;

public interface Plugin {

    Server getServer();
}
