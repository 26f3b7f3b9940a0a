// Stand-in for the Paper API, written from RallaTra's calls: a player or the console; messages through Adventure.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

public interface CommandSender extends Audience {

    boolean hasPermission(String permission);

    String getName();
}
