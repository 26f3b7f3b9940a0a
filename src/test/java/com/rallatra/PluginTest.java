package com.rallatra;

import com.rallatra.model.ParticleSpawner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandinServer;

/** Runs the plug-in on the stand-in server, in a fresh working folder. */
abstract class PluginTest {

    @TempDir
    File root;
    StandinServer server;

    /**
     * The plug-in's data folder lies under the temporary root.
     */
    File dataFile(String name) { return new File(root, "plugins/RallaTra/" + name); }

    /** Writes the given config.yml lines (if any), then starts the server with the plug-in. */
    void start(String... config) throws Exception {
        if (config.length > 0) {
            // Makes the data folder so config.yml exists before the plug-in starts.
            dataFile("").mkdirs();
            Files.write(dataFile("config.yml").toPath(), List.of(config));
        }
        server = new StandinServer(root, getClass().getClassLoader());
        server.enable();
    }

    /**
     * Writes no config, so the existing config.yml and data files carry over.
     */
    void restart() throws Exception {
        server.stop();
        start();
    }

    /** Runs a command line as that player; returns what the player was sent, one line a message. */
    String as(String player, String command) { return sent(player, player + " " + command); }

    /** The completions that player gets for a command line. */
    String tab(String player, String command) { return sent(player, "tab " + player + " " + command); }

    private String sent(String player, String consoleLine) {
        List<String> messages = server.player(player).messages;
        // Only messages sent during this command are returned.
        int before = messages.size();
        server.console(consoleLine);
        return String.join("\n", messages.subList(before, messages.size()));
    }

    ParticleSpawner spawner(String name) {
        return ((RallaTra) server.getPlugin()).getSpawnerManager().get(name);
    }

    @AfterEach
    void stopServer() {
        // Null when a test fails before start.
        if (server != null) server.stop();
    }
}
