// Stand-in for the Paper API, written from RallaTra's calls: a world that prints and keeps the particles spawned in it.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

public class World {

    /** One particle spawned, as the stand-in keeps it. */
    public record Spawned(Particle particle, Location location, double speed) {}

    private final String name;
    public final List<Spawned> spawned = new ArrayList<>();

    public World(String name) { this.name = name; }

    public String getName() { return name; }

    public void spawnParticle(Particle particle, Location location, int count,
                              double offsetX, double offsetY, double offsetZ, double extra) {
        for (int i = 0; i < count; i++) {
            spawned.add(new Spawned(particle, location.clone(), extra));
            System.out.printf("particle %s %s %.2f %.2f %.2f speed %s%n",
                    particle, name, location.getX(), location.getY(), location.getZ(), extra);
        }
    }
}
