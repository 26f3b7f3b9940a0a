// Stand-in for the Paper API, written from RallaTra's calls: the static access to the running server.
package org.bukkit;

public final class Bukkit {

    private static Server server;

    private Bukkit() {}

    public static void setServer(Server running) { server = running; }

    /** The loaded world of that name, or null. */
    public static World getWorld(String name) { return server.getWorld(name); }
}
