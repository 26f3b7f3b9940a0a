/*
 * Holds every spawner in memory keyed by its lower-cased name, with a StorageBackend used only for
 * bulk load and save. Each lookup lower-cases its argument, so names are case-insensitive while
 * each spawner keeps its original spelling. The map is a ConcurrentHashMap because the async
 * auto-save iterates it while main-thread commands add and remove entries. Load and save failures
 * are logged, not thrown.
 */
package com.rallatra;

import com.rallatra.model.ParticleSpawner;
import com.rallatra.storage.StorageBackend;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SpawnerManager {

    private final RallaTra plugin;
    private StorageBackend storage;
    private final Map<String, ParticleSpawner> spawners = new ConcurrentHashMap<>();

    public SpawnerManager(RallaTra plugin, StorageBackend storage) {
        this.plugin  = plugin;
        this.storage = storage;
    }

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    public void loadAll() {
        try {
            // Loading happens before clear, so a load that throws leaves the current map
            // untouched.
            Collection<ParticleSpawner> loaded = storage.load();
            spawners.clear();
            for (ParticleSpawner sp : loaded) {
                // Two stored spawners whose names differ only by case share one key; the later one
                // wins.
                spawners.put(sp.getName().toLowerCase(), sp);
            }
            plugin.getLogger().info("Loaded " + spawners.size() + " spawner(s).");
        } catch (Exception e) {
            plugin.getLogger().severe("Failed to load spawners: " + e.getMessage());
        }
    }

    public void saveAll() {
        try {
            // Passes the live values view rather than a copy; the concurrent map lets it be
            // iterated while other threads modify it.
            storage.save(spawners.values());
        } catch (Exception e) {
            plugin.getLogger().severe("Failed to save spawners: " + e.getMessage());
        }
    }

    // ── CRUD ──────────────────────────────────────────────────────────────────

    public void add(ParticleSpawner sp) {
        // Overwrites any spawner with the same name ignoring case, so callers check exists first.
        spawners.put(sp.getName().toLowerCase(), sp);
    }

    public boolean remove(String name) {
        return spawners.remove(name.toLowerCase()) != null;
    }

    public ParticleSpawner get(String name) {
        return spawners.get(name.toLowerCase());
    }

    public boolean exists(String name) {
        return spawners.containsKey(name.toLowerCase());
    }

    public Collection<ParticleSpawner> getAll() {
        // Read-only but live: later adds and removes show through.
        return Collections.unmodifiableCollection(spawners.values());
    }

    public List<ParticleSpawner> getByOwner(UUID ownerUUID) {
        List<ParticleSpawner> result = new ArrayList<>();
        for (ParticleSpawner sp : spawners.values()) {
            if (sp.getOwnerUUID().equals(ownerUUID)) result.add(sp);
        }
        return result;
    }

    public int count() { return spawners.size(); }

    public int countByOwner(UUID ownerUUID) {
        return (int) spawners.values().stream()
                .filter(sp -> sp.getOwnerUUID().equals(ownerUUID))
                .count();
    }

    public void closeStorage() { storage.close(); }

    public int cleanup(int days) {
        if (days <= 0) return 0;
        // The cast to long comes before multiplying: 30 days is 2,592,000,000 ms, which would
        // overflow int (max 2,147,483,647). Spawners last used before this moment are removed.
        long cutoff = System.currentTimeMillis() - (long) days * 24 * 60 * 60 * 1000;
        // Keys are gathered first and removed in a second pass; the returned count is the number
        // gathered.
        List<String> toRemove = new ArrayList<>();
        for (ParticleSpawner sp : spawners.values()) {
            if (sp.getLastUsed() < cutoff) {
                toRemove.add(sp.getName().toLowerCase());
            }
        }
        for (String key : toRemove) spawners.remove(key);
        return toRemove.size();
    }

    public List<String> getNames() {
        // A copy of the keys, so the names come back lower-cased.
        return new ArrayList<>(spawners.keySet());
    }
}
