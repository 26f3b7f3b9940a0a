/*
 * Checks the repeating task that draws spawners by reading the particles the world records as
 * server ticks advance. A rate is per second, spread over 20 ticks, and fractional amounts carry
 * from tick to tick. The tests cover position, speed, the three spread flags, weights, pauses,
 * particles that need data, and a deleted spawner.
 */
package com.rallatra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Particle;
import org.bukkit.World.Spawned;
import org.junit.jupiter.api.Test;

class ParticleTaskTest extends PluginTest {

    /**
     * Keeps only one particle type, so spawners drawing different types in the same world can be
     * counted apart.
     */
    private List<Spawned> spawned(Particle particle) {
        return server.getWorld("world").spawned.stream().filter(s -> s.particle() == particle).toList();
    }

    @Test
    void taskDrawsEachSpawnerEveryTickUntilDeleted() throws Exception {
        start();
        server.console("tp Alex 3 65 4");
        as("Alex", "/rallatra add fire FLAME --persecond 10 --speed 0.2");
        // 20 ticks at 10 per second give 10 flames.
        server.tick(20);
        List<Spawned> flames = spawned(Particle.FLAME);
        assertEquals(10, flames.size());
        Spawned first = flames.get(0);
        // With no spread flag the particle sits exactly at the spawn point, and --speed becomes
        // its speed.
        assertEquals("3.0 65.0 4.0 0.2", first.location().getX() + " " + first.location().getY() + " " + first.location().getZ() + " " + first.speed());

        as("Alex", "/rallatra del fire");
        as("Alex", "/rallatra confirm");
        server.tick(20);
        // The count is still 10 after another 20 ticks, so the deleted spawner is no longer drawn.
        assertEquals(10, spawned(Particle.FLAME).size());
    }

    @Test
    void rateCarriesFractionsOverFromTickToTick() throws Exception {
        start();
        as("Alex", "/rallatra add half FLAME --persecond 0.5");
        as("Alex", "/rallatra add fast HEART --persecond 30");
        server.tick(20);
        // 0.5 per second is 0.025 a tick, so 20 ticks add up to only 0.5 and draw nothing, while
        // 30 per second gives 1.5 a tick and 30 in all.
        assertEquals(0, spawned(Particle.FLAME).size());
        assertEquals(30, spawned(Particle.HEART).size());
        server.tick(25);
        // The carried sum reaches 1 at tick 40, and the 45 ticks in all leave a margin past that.
        assertEquals(1, spawned(Particle.FLAME).size());
    }

    @Test
    void spreadsFollowRadRadsqAndRandom() throws Exception {
        start();
        as("Alex", "/rallatra add circle FLAME --persecond 20 --rad 2");
        as("Alex", "/rallatra add square HEART --persecond 20 --radsq 4");
        as("Alex", "/rallatra add cube SMOKE --persecond 20 --random 1");
        server.tick(40);
        for (Spawned s : spawned(Particle.FLAME)) {
            // Alex never moved, so the centre is 0, 64, 0, and --rad puts every flame exactly 2
            // from it across x and z, at the same height.
            assertEquals(2.0, Math.hypot(s.location().getX(), s.location().getZ()), 1e-9);
            assertEquals(64.0, s.location().getY());
        }
        for (Spawned s : spawned(Particle.HEART)) {
            assertTrue(Math.abs(s.location().getX()) <= 2 && Math.abs(s.location().getZ()) <= 2);
            assertEquals(64.0, s.location().getY());
        }
        // Rules out a square spread that never leaves the centre.
        assertTrue(spawned(Particle.HEART).stream().anyMatch(s -> Math.abs(s.location().getX()) > 0.5));
        for (Spawned s : spawned(Particle.SMOKE)) {
            assertTrue(Math.abs(s.location().getX()) <= 1 && Math.abs(s.location().getY() - 64) <= 1 && Math.abs(s.location().getZ()) <= 1);
        }
        // Unlike rad and radsq, random also moves particles up and down.
        assertTrue(spawned(Particle.SMOKE).stream().anyMatch(s -> s.location().getY() != 64.0));
    }

    @Test
    void weightsPausesAndDataParticles() throws Exception {
        start();
        as("Alex", "/rallatra add mix FLAME%80,HEART%20 --persecond 20");
        as("Alex", "/rallatra add pause SMOKE --persecond 20 --timerand 10");
        as("Alex", "/rallatra add dust DUST --persecond 20");
        server.tick(200);
        int flames = spawned(Particle.FLAME).size();
        // 200 ticks at 20 per second give 200 particles, split between the two weighted types.
        assertEquals(200, flames + spawned(Particle.HEART).size());
        // 80% of 200 is 160, and the bounds leave room for random choice.
        assertTrue(flames > 130 && flames < 190, "FLAME " + flames);
        int paused = spawned(Particle.SMOKE).size();
        // Without pauses SMOKE would reach 200. timerand cuts it below 120 but not to zero.
        assertTrue(paused > 0 && paused < 120, "SMOKE " + paused);
        // DUST needs data that the spawner does not supply, so none is drawn.
        assertEquals(0, spawned(Particle.DUST).size());
    }
}
