/*
 * Persists spawners in spawners.yml under the plugin's data folder, with one section per spawner
 * name under the spawners key. init must run first because it sets the file that both save and
 * load use, creating the folder and an empty file when they are missing. save rebuilds the whole
 * document from the given collection and overwrites the file, so spawners left out of the
 * collection disappear from disk. load reads each section back, fills absent fields with defaults,
 * and skips with a warning any entry whose reading throws.
 */
package com.rallatra.storage;

import com.rallatra.RallaTra;
import com.rallatra.model.ParticleEntry;
import com.rallatra.model.ParticleSpawner;
import com.rallatra.util.ParticleParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * YAML file storage backend.
 * Serialises all spawners to spawners.yml using Bukkit's YamlConfiguration.
 * Complex types (Location) are stored as flat fields; particles as a "TYPE%weight" string.
 */
public class YamlStorage implements StorageBackend {

    private final RallaTra plugin;
    /**
     * Stays null until init runs, so save and load depend on init having been called.
     */
    private File file;

    public YamlStorage(RallaTra plugin) {
        this.plugin = plugin;
    }

    @Override
    public void init() {
        file = new File(plugin.getDataFolder(), "spawners.yml");
        if (!file.exists()) {
            try {
                // Any failure here is logged rather than thrown, so init always returns normally
                // and startup continues even without a file.
                plugin.getDataFolder().mkdirs();
                file.createNewFile();
            } catch (Exception e) {
                plugin.getLogger().warning("Cannot create spawners.yml: " + e.getMessage());
            }
        }
    }

    @Override
    public void save(Collection<ParticleSpawner> spawners) throws Exception {
        YamlConfiguration cfg = new YamlConfiguration();

        for (ParticleSpawner sp : spawners) {
            // The spawner name becomes a YAML key, so two spawners with the same name write into
            // one section and the later values overwrite the earlier ones.
            String path = "spawners." + sp.getName();
            // Stored as text so that load can rebuild it with UUID.fromString.
            cfg.set(path + ".owner-uuid", sp.getOwnerUUID().toString());
            cfg.set(path + ".owner-name", sp.getOwnerName());
            cfg.set(path + ".world",      sp.getWorldName());
            cfg.set(path + ".x",          sp.getX());
            cfg.set(path + ".y",          sp.getY());
            cfg.set(path + ".z",          sp.getZ());
            cfg.set(path + ".particles",  sp.particlesToString());
            cfg.set(path + ".persecond",  sp.getPerSecond());
            cfg.set(path + ".random",     sp.getRandom());
            cfg.set(path + ".rad",        sp.getRad());
            cfg.set(path + ".radsq",      sp.getRadsq());
            cfg.set(path + ".speed",      sp.getSpeed());
            cfg.set(path + ".timerand",   sp.getTimerand());
            cfg.set(path + ".lifetime",   sp.getLifetime());
            cfg.set(path + ".created-at", sp.getCreatedAt());
            cfg.set(path + ".last-used",  sp.getLastUsed());
            cfg.set(path + ".active",     sp.isActive());
        }

        cfg.save(file);
    }

    @Override
    public Collection<ParticleSpawner> load() throws Exception {
        List<ParticleSpawner> result = new ArrayList<>();
        // A missing file yields an empty list instead of an error.
        if (!file.exists()) return result;

        YamlConfiguration cfg = YamlConfiguration.loadConfiguration(file);
        ConfigurationSection section = cfg.getConfigurationSection("spawners");
        // A file with no spawners section, such as the empty one that init creates, also yields an
        // empty list.
        if (section == null) return result;

        // getKeys(false) returns only the direct children, which are the spawner names.
        for (String name : section.getKeys(false)) {
            String path = "spawners." + name;
            try {
                // A malformed value makes fromString throw, so the catch below skips only this
                // spawner and the rest still load.
                UUID   ownerUUID = UUID.fromString(cfg.getString(path + ".owner-uuid", "00000000-0000-0000-0000-000000000000"));
                String ownerName = cfg.getString(path + ".owner-name", "Unknown");
                String worldName = cfg.getString(path + ".world", "world");
                double x = cfg.getDouble(path + ".x");
                double y = cfg.getDouble(path + ".y");
                double z = cfg.getDouble(path + ".z");

                // getWorld returns null for a world that is not loaded; the location then has no
                // world, and the name is kept separately through setWorldName.
                World   world = Bukkit.getWorld(worldName);
                Location loc  = new Location(world, x, y, z);

                ParticleSpawner sp = new ParticleSpawner(name, ownerUUID, ownerName, loc);
                sp.setWorldName(worldName);

                // Particles: stored as comma-separated "TYPE%weight" string
                String particlesStr = cfg.getString(path + ".particles", "FLAME%100");
                // An entry without a particles key parses the default FLAME%100; on a null result
                // setParticles is not called.
                List<ParticleEntry> entries = ParticleParser.parseStored(particlesStr);
                if (entries != null) sp.setParticles(entries);

                sp.setPerSecond(cfg.getDouble(path + ".persecond", 1.0));
                sp.setRandom   (cfg.getDouble(path + ".random",    0.0));
                sp.setRad      (cfg.getDouble(path + ".rad",       0.0));
                sp.setRadsq    (cfg.getDouble(path + ".radsq",     0.0));
                sp.setSpeed    (cfg.getDouble(path + ".speed",     0.0));
                sp.setTimerand (cfg.getInt   (path + ".timerand",  0));
                sp.setLifetime (cfg.getInt   (path + ".lifetime",  20));
                // Missing timestamps default to the moment of loading, so each load gives such
                // spawners a new time until save writes one.
                sp.setCreatedAt(cfg.getLong  (path + ".created-at", System.currentTimeMillis()));
                sp.setLastUsed (cfg.getLong  (path + ".last-used",  System.currentTimeMillis()));
                sp.setActive   (cfg.getBoolean(path + ".active",   true));

                result.add(sp);
            } catch (Exception e) {
                plugin.getLogger().warning("Failed to load spawner '" + name + "': " + e.getMessage());
            }
        }
        return result;
    }

    @Override
    public void close() {
        // Nothing to close
    }
}
