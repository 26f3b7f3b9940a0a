/*
 * Checks that spawners outlive a server restart with both storage types, and that auto-save and
 * auto-cleanup follow their config values. It also checks that storage which cannot open disables
 * the plug-in. A restart keeps the config.yml written by the first start, because start with no
 * lines leaves the file as it is.
 */
package com.rallatra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rallatra.model.ParticleSpawner;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class StorageTest extends PluginTest {

    /**
     * Puts every stored value in one list, so a single assertEquals compares a spawner before and
     * after reload.
     */
    private static List<Object> fields(ParticleSpawner sp) {
        return List.of(sp.getName(), sp.getOwnerUUID(), sp.getOwnerName(), sp.getWorldName(), sp.getX(), sp.getY(), sp.getZ(),
                sp.particlesToString(), sp.getPerSecond(), sp.getRandom(), sp.getRad(), sp.getRadsq(), sp.getSpeed(),
                sp.getTimerand(), sp.getLifetime(), sp.getCreatedAt(), sp.getLastUsed(), sp.isActive());
    }

    @ParameterizedTest
    @CsvSource({"yaml, spawners.yml", "sqlite, spawners.db"})
    void spawnersComeBackAfterRestartAndDeletedOnesStayGone(String type, String file) throws Exception {
        start("storage-type: " + type);
        // Fractional coordinates check that positions are stored without rounding.
        server.console("tp Alex 1.5 70 -2.25");
        // Sets every flag, so each of them must survive the reload.
        as("Alex", "/rallatra add Fire FLAME%80,HEART%20 --persecond 5 --random 1 --rad 2 --radsq 3 --speed 0.3 --timerand 4 --lifetime 60");
        as("Bob", "/rallatra add b HEART");
        as("Bob", "/rallatra add gone SMOKE");
        // gone is deleted before the restart, which checks that a deletion reaches storage.
        as("Bob", "/rallatra del gone");
        as("Bob", "/rallatra confirm");
        List<Object> fire = fields(spawner("fire"));
        List<Object> b = fields(spawner("b"));

        restart();
        // The file for the chosen storage type exists in the data folder.
        assertTrue(dataFile(file).isFile());
        assertEquals(fire, fields(spawner("fire")));
        assertEquals(b, fields(spawner("b")));
        assertNull(spawner("gone"));

        as("Bob", "/rallatra del b");
        as("Bob", "/rallatra confirm");
        restart();
        // A delete made after the reload is also persisted.
        assertNull(spawner("b"));
        assertNotNull(spawner("fire"));
    }

    @Test
    void autoSaveWritesEverySaveInterval() throws Exception {
        start("save-interval: 40");
        as("Alex", "/rallatra add a FLAME");
        // At tick 39 the file already exists, since readString would otherwise throw, but it does
        // not yet hold Alex's spawner. The 40th tick writes it.
        server.tick(39);
        assertFalse(Files.readString(dataFile("spawners.yml").toPath()).contains("owner-name: Alex"));
        server.tick(1);
        assertTrue(Files.readString(dataFile("spawners.yml").toPath()).contains("owner-name: Alex"));
    }

    @Test
    void autoCleanupRemovesSpawnersUnusedForTheGivenDays() throws Exception {
        start();
        as("Alex", "/rallatra add old FLAME");
        as("Alex", "/rallatra add fresh FLAME");
        // Two days in milliseconds is 172,800,000, which is older than the one day set below.
        spawner("old").setLastUsed(System.currentTimeMillis() - 2L * 24 * 60 * 60 * 1000);
        // stop must store the changed last-used time, because the next start reads the spawners
        // back.
        server.stop();

        // Replaces the whole config. The start with no lines keeps it, so cleanup has run by the
        // time start returns.
        Files.write(dataFile("config.yml").toPath(), List.of("auto-cleanup-days: 1"));
        start();
        assertNull(spawner("old"));
        assertNotNull(spawner("fresh"));
    }

    @Test
    void storageThatCannotStartDisablesThePlugin() throws Exception {
        // A folder where the SQLite file should go keeps the storage from opening.
        dataFile("spawners.db").mkdirs();
        start("storage-type: sqlite");
        assertFalse(server.isEnabled());
        // Once the plug-in is disabled, its command is no longer known.
        assertTrue(as("Alex", "/rallatra list").contains("Unknown command"));
    }
}
