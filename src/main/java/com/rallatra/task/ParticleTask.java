package com.rallatra.task;

import com.rallatra.RallaTra;
import com.rallatra.model.ParticleSpawner;
import com.rallatra.util.ParticleParser;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Runs every tick and spawns particles for all active spawners.
 * Accumulates fractional particle counts so that perSecond values
 * below 20 work correctly without under-spawning.
 */
public class ParticleTask extends BukkitRunnable {

    private final RallaTra plugin;
    private final Random rng = new Random();

    // Per-spawner fractional accumulators and timerand countdowns
    private final Map<String, Double>  accumulators = new HashMap<>();
    private final Map<String, Integer> timerands      = new HashMap<>();

    public ParticleTask(RallaTra plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run() {
        Collection<ParticleSpawner> spawners = plugin.getSpawnerManager().getAll();

        for (ParticleSpawner sp : spawners) {
            if (!sp.isActive()) continue;

            Location baseLoc = sp.getLocation();
            if (baseLoc == null) continue;
            World world = baseLoc.getWorld();
            if (world == null) continue;

            // All state is keyed by name, so renaming a spawner starts it with fresh counters.
            String key = sp.getName();

            // Handle timerand cooldown
            if (sp.getTimerand() > 0) {
                // While the countdown is positive the spawner skips this tick entirely. The
                // accumulator does not advance, so timerand lowers the effective rate.
                int remaining = timerands.getOrDefault(key, 0);
                if (remaining > 0) {
                    timerands.put(key, remaining - 1);
                    continue;
                }
            }

            // Accumulate fractional particles
            double acc = accumulators.getOrDefault(key, 0.0);
            // perSecond 5 adds 0.25 per tick, so one particle spawns every fourth tick. perSecond
            // 30 adds 1.5 per tick, giving alternately 1 and 2 particles.
            acc += sp.getPerSecond() / 20.0; // per tick
            int count = (int) acc;
            acc -= count;
            accumulators.put(key, acc);

            // Spawn particles
            for (int i = 0; i < count; i++) {
                Particle particle = ParticleParser.pickRandom(sp.getParticles());
                // A null pick still uses up one slot of count.
                if (particle == null) continue;

                Location spawnLoc = baseLoc.clone();

                // Apply radius spread — use rad (XZ circle)
                if (sp.getRad() > 0.0) {
                    double angle = rng.nextDouble() * 2 * Math.PI;
                    spawnLoc.add(Math.cos(angle) * sp.getRad(), 0, Math.sin(angle) * sp.getRad());
                }
                // Apply square radius spread
                if (sp.getRadsq() > 0.0) {
                    // Offsets fall in [-radsq/2, radsq/2) on X and Z. For example, radsq 4 gives
                    // up to ±2 blocks.
                    double half = sp.getRadsq() / 2.0;
                    spawnLoc.add((rng.nextDouble() - 0.5) * 2 * half, 0, (rng.nextDouble() - 0.5) * 2 * half);
                }
                // Apply full random 3D spread
                if (sp.getRandom() > 0.0) {
                    // Each axis is offset within [-r, r).
                    double r = sp.getRandom();
                    spawnLoc.add(
                        (rng.nextDouble() - 0.5) * 2 * r,
                        (rng.nextDouble() - 0.5) * 2 * r,
                        (rng.nextDouble() - 0.5) * 2 * r
                    );
                }

                // Spawn using Bukkit particle API
                try {
                    spawnParticle(world, particle, spawnLoc, sp.getSpeed());
                } catch (Exception e) {
                    // Skip particles that fail to spawn
                }
            }

            // Set timerand cooldown after a spawn
            if (sp.getTimerand() > 0) {
                // Draws a new wait of 0 to timerand ticks inclusive, even on ticks where count was
                // 0.
                timerands.put(key, rng.nextInt(sp.getTimerand() + 1));
            }
        }
    }

    private void spawnParticle(World world, Particle particle, Location loc, double speed) {
        // Simple particles with no additional data (count=1, no offset, speed as extra)
        if (particle.getDataType() == Void.class) {
            world.spawnParticle(particle, loc, 1, 0, 0, 0, speed);
        }
        // Particles with data (e.g. BLOCK_CRACK, DUST) need extra args — skipped
    }

    /** Remove accumulator state for a despawned spawner. */
    public void removeAccumulator(String name) {
        accumulators.remove(name);
        timerands.remove(name);
    }
}
