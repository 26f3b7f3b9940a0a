package com.rallatra.util;

import com.rallatra.model.ParticleEntry;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Particle;

public class ParticleParser {

    /**
     * Parses a particle string into a list of entries.
     *
     * Single particle:  "FLAME"
     * Multi no weight:  "FLAME,SOUL_FIRE_FLAME"  → 50% each
     * Multi weighted:   "FLAME%40,SOUL_FIRE_FLAME%60"  → must sum to 100
     * Three equal:      "FLAME,SOUL_FIRE_FLAME,DRIPPING_LAVA"  → 34+33+33
     *
     * Returns null on parse error.
     */
    public static List<ParticleEntry> parse(String input) {
        if (input == null || input.isBlank()) return null;

        String[] parts = input.split(",");
        List<ParticleEntry> entries = new ArrayList<>();
        boolean anyWeight = false;
        int totalWeight = 0;

        for (String part : parts) {
            part = part.trim();
            String typeName;
            // -1 marks an entry with no weight given; the check before the total rejects it if
            // others are weighted.
            int weight = -1;

            if (part.contains("%")) {
                // Only the last '%' splits the name from the weight.
                int idx = part.lastIndexOf('%');
                typeName = part.substring(0, idx).trim().toUpperCase();
                try {
                    weight = Integer.parseInt(part.substring(idx + 1).trim());
                    anyWeight = true;
                } catch (NumberFormatException e) {
                    return null; // bad weight
                }
            } else {
                typeName = part.toUpperCase();
            }

            // Validate particle type
            try {
                // Names must match a Particle constant exactly after upper-casing; whitespace-only
                // parts fail here.
                Particle.valueOf(typeName);
            } catch (IllegalArgumentException e) {
                return null; // unknown particle
            }

            entries.add(new ParticleEntry(typeName, weight));
        }

        if (entries.isEmpty()) return null;

        if (!anyWeight) {
            // Equal split — first one gets remainder
            int base = 100 / entries.size();
            int remainder = 100 - (base * entries.size());
            List<ParticleEntry> result = new ArrayList<>();
            for (int i = 0; i < entries.size(); i++) {
                int w = base + (i == 0 ? remainder : 0);
                result.add(new ParticleEntry(entries.get(i).getParticleType(), w));
            }
            return result;
        }

        // All entries must have a weight if any have one
        for (ParticleEntry e : entries) {
            if (e.getWeight() < 0) return null;
            totalWeight += e.getWeight();
        }

        // pickRandom rolls 0 to 99, so weights summing to exactly 100 guarantee a hit before the
        // fallback.
        if (totalWeight != 100) return null;

        return entries;
    }

    /** Pick a random particle type based on weights. */
    public static Particle pickRandom(List<ParticleEntry> entries) {
        if (entries == null || entries.isEmpty()) return null;
        // A single entry is returned regardless of its weight.
        if (entries.size() == 1) return Particle.valueOf(entries.get(0).getParticleType());

        int roll = (int) (Math.random() * 100);
        int cumulative = 0;
        for (ParticleEntry entry : entries) {
            cumulative += entry.getWeight();
            // An entry with weight 0 never satisfies this and is never picked.
            if (roll < cumulative) {
                return Particle.valueOf(entry.getParticleType());
            }
        }
        // Fallback — return last
        return Particle.valueOf(entries.get(entries.size() - 1).getParticleType());
    }

    /**
     * Parse a stored particle string back to entries; same as parse().
     */
    public static List<ParticleEntry> parseStored(String stored) {
        return parse(stored);
    }
}
