/*
 * Plugin entry point that sets up, in a fixed order, the storage backend, the in-memory spawner
 * registry, a per-tick particle task, periodic async saving and the command handler, and on
 * disable stops the task, saves and closes storage. The config key "storage-type" picks SQLite
 * only for "sqlite"; any other value uses YAML. Storage must initialise before the manager loads
 * from it, and a failed init disables the plugin before either field is assigned, which is why
 * onDisable null-checks both.
 */
package com.rallatra;

import com.rallatra.command.RallaTraCommand;
import com.rallatra.storage.SqliteStorage;
import com.rallatra.storage.StorageBackend;
import com.rallatra.storage.YamlStorage;
import com.rallatra.task.ParticleTask;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public final class RallaTra extends JavaPlugin {

    private SpawnerManager spawnerManager;
    private ParticleTask particleTask;

    @Override
    public void onEnable() {
        // Save default config
        saveDefaultConfig();

        // Ensure data folder exists
        getDataFolder().mkdirs();

        // Choose storage backend
        String storageType = getConfig().getString("storage-type", "yaml").toLowerCase();
        StorageBackend backend;

        if (storageType.equals("sqlite")) {
            backend = new SqliteStorage(this);
        } else {
            backend = new YamlStorage(this);
        }

        // Init storage
        try {
            backend.init();
        } catch (Exception e) {
            getLogger().severe("Failed to initialize storage: " + e.getMessage());
            // Disabling here runs onDisable while spawnerManager and particleTask are still null;
            // the return stops the rest of setup.
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // Manager
        spawnerManager = new SpawnerManager(this, backend);
        spawnerManager.loadAll();

        // Auto-cleanup
        int cleanupDays = getConfig().getInt("auto-cleanup-days", 0);
        // Zero or a negative value turns cleanup off; it runs after loadAll so it sees the loaded
        // spawners, and it only removes them from the in-memory map.
        if (cleanupDays > 0) {
            int removed = spawnerManager.cleanup(cleanupDays);
            if (removed > 0) {
                getLogger().info("Auto-cleanup removed " + removed + " old spawner(s).");
            }
        }

        // Particle task
        particleTask = new ParticleTask(this);
        // One-tick delay, then once every tick.
        particleTask.runTaskTimer(this, 1L, 1L);

        // Auto-save task
        int saveInterval = getConfig().getInt("save-interval", 6000);
        // The interval is in ticks, so the default 6000 is five minutes at 20 ticks per second;
        // this save runs off the main thread while commands edit the same concurrent map.
        getServer().getScheduler().runTaskTimerAsynchronously(this,
                () -> spawnerManager.saveAll(), saveInterval, saveInterval);

        // Commands
        RallaTraCommand handler = new RallaTraCommand(this);
        // Bukkit returns null when the command is not declared in plugin.yml.
        PluginCommand cmd = getCommand("rallatra");
        if (cmd != null) {
            cmd.setExecutor(handler);
            cmd.setTabCompleter(handler);
        }

        getLogger().info("RallaTra enabled! Spawners loaded: " + spawnerManager.count());
    }

    @Override
    public void onDisable() {
        if (particleTask != null) {
            particleTask.cancel();
        }
        if (spawnerManager != null) {
            // Saving comes before closing so the backend is still open for the final write.
            spawnerManager.saveAll();
            spawnerManager.closeStorage();
        }
        getLogger().info("RallaTra disabled. Data saved.");
    }

    public SpawnerManager getSpawnerManager() { return spawnerManager; }
    public ParticleTask getParticleTask()     { return particleTask; }
}
