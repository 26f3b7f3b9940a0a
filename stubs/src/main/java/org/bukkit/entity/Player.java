// Stand-in for the Paper API, written from RallaTra's calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {

    UUID getUniqueId();

    /** A copy of where the player stands. */
    Location getLocation();
}
