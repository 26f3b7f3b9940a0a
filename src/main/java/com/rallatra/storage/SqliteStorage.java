/*
 * Keeps spawners in one SQLite table, one row per spawner keyed by name, over a single JDBC
 * connection that init opens and uses to create the table. Because of that, init has to run before
 * save or load, and close ends the connection. save writes a whole snapshot: it empties the table
 * and inserts every spawner inside one transaction, so a failure leaves the earlier rows in place.
 * load rebuilds each row into a new ParticleSpawner through the model's setters, skipping and
 * logging any row that cannot be rebuilt. The columns in CREATE TABLE are in the same order as the
 * parameter positions in save's positional insert.
 */
package com.rallatra.storage;

import com.rallatra.RallaTra;
import com.rallatra.model.ParticleEntry;
import com.rallatra.model.ParticleSpawner;
import com.rallatra.util.ParticleParser;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;

/**
 * SQLite storage backend (sqlite-jdbc, shipped by the server).
 * One row a spawner in spawners.db; the same fields as YamlStorage.
 */
public class SqliteStorage implements StorageBackend {

    private final RallaTra plugin;
    /**
     * Null until init succeeds.
     */
    private Connection connection;

    public SqliteStorage(RallaTra plugin) {
        this.plugin = plugin;
    }

    @Override
    public void init() throws Exception {
        File file = new File(plugin.getDataFolder(), "spawners.db");
        // The URL is built from the absolute path of spawners.db inside the plug-in's data folder.
        connection = DriverManager.getConnection("jdbc:sqlite:" + file.getAbsolutePath());
        try (Statement st = connection.createStatement()) {
            // IF NOT EXISTS lets init run against an existing file without touching its rows.
            st.executeUpdate("CREATE TABLE IF NOT EXISTS spawners ("
                    + "name TEXT PRIMARY KEY, owner_uuid TEXT NOT NULL, owner_name TEXT, world TEXT,"
                    + " x REAL, y REAL, z REAL, particles TEXT, persecond REAL, random REAL, rad REAL,"
                    + " radsq REAL, speed REAL, timerand INTEGER, lifetime INTEGER,"
                    + " created_at INTEGER, last_used INTEGER, active INTEGER)");
        }
    }

    /** Replaces all rows with the snapshot in one transaction. */
    @Override
    public synchronized void save(Collection<ParticleSpawner> spawners) throws Exception {
        // With auto-commit off, the delete and all the inserts become visible together at commit,
        // or not at all.
        connection.setAutoCommit(false);
        try (Statement del = connection.createStatement();
             PreparedStatement ins = connection.prepareStatement(
                     "INSERT INTO spawners VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
            // Everything is deleted first, so any spawner missing from the collection is gone
            // after the commit; an empty collection leaves an empty table.
            del.executeUpdate("DELETE FROM spawners");
            for (ParticleSpawner sp : spawners) {
                ins.setString (1,  sp.getName());
                ins.setString (2,  sp.getOwnerUUID().toString());
                ins.setString (3,  sp.getOwnerName());
                ins.setString (4,  sp.getWorldName());
                ins.setDouble (5,  sp.getX());
                ins.setDouble (6,  sp.getY());
                ins.setDouble (7,  sp.getZ());
                ins.setString (8,  sp.particlesToString());
                ins.setDouble (9,  sp.getPerSecond());
                ins.setDouble (10, sp.getRandom());
                ins.setDouble (11, sp.getRad());
                ins.setDouble (12, sp.getRadsq());
                ins.setDouble (13, sp.getSpeed());
                ins.setInt    (14, sp.getTimerand());
                ins.setInt    (15, sp.getLifetime());
                ins.setLong   (16, sp.getCreatedAt());
                ins.setLong   (17, sp.getLastUsed());
                ins.setBoolean(18, sp.isActive());
                ins.addBatch();
            }
            // A repeated name breaks the primary key here, and the exception goes on to the
            // rollback below.
            ins.executeBatch();
            connection.commit();
        } catch (Exception e) {
            // Rolling back restores the rows as they were before this call, and the rethrow hands
            // the failure to the caller.
            connection.rollback();
            throw e;
        } finally {
            // Auto-commit is switched back on in every case, so load and later statements commit
            // on their own again.
            connection.setAutoCommit(true);
        }
    }

    @Override
    public Collection<ParticleSpawner> load() throws Exception {
        List<ParticleSpawner> result = new ArrayList<>();
        try (Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("SELECT * FROM spawners")) {
            while (rs.next()) {
                // Read before the try block so that the warning can name the row that failed.
                String name = rs.getString("name");
                try {
                    String worldName = rs.getString("world");
                    // Bukkit.getWorld gives null for a world that is not loaded, and the
                    // constructor then records a null world name, which the next statement
                    // replaces with the stored one.
                    Location loc = new Location(Bukkit.getWorld(worldName), rs.getDouble("x"), rs.getDouble("y"), rs.getDouble("z"));

                    // A malformed owner_uuid makes UUID.fromString throw; the catch below skips
                    // that row.
                    ParticleSpawner sp = new ParticleSpawner(name, UUID.fromString(rs.getString("owner_uuid")), rs.getString("owner_name"), loc);
                    sp.setWorldName(worldName);

                    List<ParticleEntry> entries = ParticleParser.parseStored(rs.getString("particles"));
                    // When the parser returns null, the spawner keeps the empty list it was
                    // created with.
                    if (entries != null) sp.setParticles(entries);

                    sp.setPerSecond(rs.getDouble ("persecond"));
                    sp.setRandom   (rs.getDouble ("random"));
                    sp.setRad      (rs.getDouble ("rad"));
                    sp.setRadsq    (rs.getDouble ("radsq"));
                    sp.setSpeed    (rs.getDouble ("speed"));
                    // JDBC getInt, getDouble and getLong return 0 for SQL NULL, so a missing value
                    // loads as zero; getBoolean likewise gives false.
                    sp.setTimerand (rs.getInt    ("timerand"));
                    sp.setLifetime (rs.getInt    ("lifetime"));
                    sp.setCreatedAt(rs.getLong   ("created_at"));
                    sp.setLastUsed (rs.getLong   ("last_used"));
                    sp.setActive   (rs.getBoolean("active"));

                    result.add(sp);
                } catch (Exception e) {
                    plugin.getLogger().warning("Failed to load spawner '" + name + "': " + e.getMessage());
                }
            }
        }
        return result;
    }

    @Override
    public void close() {
        try {
            // Null when init never ran or failed before the connection was opened.
            if (connection != null) connection.close();
        } catch (Exception e) {
            plugin.getLogger().warning("Cannot close spawners.db: " + e.getMessage());
        }
    }
}
