/*
 * Drives the plug-in's /rallatra command and its /zparts alias by running lines as named players.
 * Each test checks the text that player is sent and the spawner the manager then holds. Every test
 * calls start, sometimes with config.yml lines, before any command, and the server is stopped
 * after each test. The tests cover help, add with its flags and limits, deletion with its confirm
 * step, edit, list and tab completion.
 */
package com.rallatra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rallatra.model.ParticleSpawner;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class CommandTest extends PluginTest {

    @Test
    void startWritesDefaultConfigAndAnswersHelpThroughTheAlias() throws Exception {
        // No config lines are given, so no config.yml exists yet and start must write the default
        // one, which holds the yaml storage type.
        start();
        assertTrue(Files.readString(dataFile("config.yml").toPath()).contains("storage-type: yaml"));
        String help = as("Alex", "/zparts");
        assertTrue(help.contains("/zparts add <name> <particle> [flags]"), help);
        // An unknown subcommand answers with exactly the same help text as the bare alias.
        assertEquals(help, as("Alex", "/rallatra nonsense"));
    }

    @Test
    void addPlacesSpawnerAtPlayerWithFlagsAndConfigDefaults() throws Exception {
        start("defaults:", "  speed: 0.5", "  persecond: 3");
        // Moves Alex so that the new spawner's position differs from where a player stands by
        // default.
        server.console("tp Alex 1.5 70 -2");
        assertTrue(as("Alex", "/rallatra add Fire FLAME --rad 2 --timerand 4").contains("Spawner Fire created at your location!"));
        // The spawner is created as Fire but looked up as fire, so the lookup must find it in
        // either case.
        ParticleSpawner sp = spawner("fire");
        assertEquals("Alex", sp.getOwnerName());
        assertEquals("world 1.5 70.0 -2.0", sp.getWorldName() + " " + sp.getX() + " " + sp.getY() + " " + sp.getZ());
        // A lone particle given without a weight gets the whole 100.
        assertEquals("FLAME%100", sp.particlesToString());
        assertEquals(2.0, sp.getRad());
        assertEquals(4, sp.getTimerand());
        assertEquals(0.5, sp.getSpeed());
        assertEquals(3.0, sp.getPerSecond());
        // Neither the flags nor this config set the lifetime, so 20 comes from the plug-in itself.
        assertEquals(20, sp.getLifetime());
    }

    @Test
    void addRefusesEachBrokenRuleWithItsMessage() throws Exception {
        // The limits are low, so a second spawner for one player and a third in total are both
        // refused.
        start("max-spawners-total: 2", "max-spawners-per-player: 1");
        server.console("/rallatra add x FLAME");
        // The console is not a player, so its refusal is read from the console's own messages
        // rather than through as.
        assertTrue(server.console.messages.get(0).contains("Only players can use this command."));
        assertTrue(as("Alex", "/rallatra add a").contains("Usage: /rallatra add <name> <particle> [flags]"));
        assertTrue(as("Alex", "/rallatra add a.b FLAME").contains("Name must contain only letters"));
        assertTrue(as("Alex", "/rallatra add a NOPE").contains("Invalid particle format."));
        // Weights of 60 and 30 add up to 90 and are refused, while 60 and 40 below are accepted,
        // so the weights must reach 100.
        assertTrue(as("Alex", "/rallatra add a FLAME%60,HEART%30").contains("Invalid particle format."));
        as("Alex", "/rallatra add a FLAME,HEART");
        // Two particles without weights split the 100 evenly, 50 each.
        assertEquals("FLAME%50,HEART%50", spawner("a").particlesToString());
        // Bob owns nothing yet, so the clash with a, which ignores case, is what refuses A.
        assertTrue(as("Bob", "/rallatra add A FLAME").contains("A spawner named A already exists."));
        assertTrue(as("Alex", "/rallatra add b FLAME").contains("You have reached your spawner limit (1)."));
        // Bob's first spawner brings the total to 2, the configured maximum.
        as("Bob", "/rallatra add b FLAME%60,HEART%40");
        assertEquals("FLAME%60,HEART%40", spawner("b").particlesToString());
        // Carl is under the per-player limit, but the total is full, and the assertNull shows that
        // nothing was stored.
        assertTrue(as("Carl", "/rallatra add c FLAME").contains("Maximum total spawners limit reached (2)."));
        assertNull(spawner("c"));
    }

    @Test
    void flagsComeInAnyOrderAndBadValuesTakeTheDefault() throws Exception {
        start("defaults:", "  persecond: 3", "  rad: 1");
        // The flags come in no fixed order. --rad abc is not a number and --persecond has no
        // value, so both fall back to the config defaults of 1 and 3, while --speed and --random
        // keep their values.
        as("Alex", "/rallatra add a FLAME --speed 0.2 --rad abc --random 1.5 --persecond");
        ParticleSpawner sp = spawner("a");
        assertEquals(0.2, sp.getSpeed());
        assertEquals(1.5, sp.getRandom());
        assertEquals(1.0, sp.getRad());
        assertEquals(3.0, sp.getPerSecond());
    }

    @Test
    void deleteNeedsOwnerOrAdminAndConfirm() throws Exception {
        start();
        as("Alex", "/rallatra add a FLAME");
        // Alex owns a, so Bob, who is not yet an admin, is refused, and nothing is left waiting
        // for his confirm.
        assertTrue(as("Bob", "/rallatra del a").contains("You don't own that spawner."));
        assertTrue(as("Bob", "/rallatra confirm").contains("Nothing to confirm."));
        // delete only asks for confirmation, and the spawner remains until the same player
        // confirms.
        assertTrue(as("Alex", "/rallatra delete a").contains("Type /rallatra confirm to confirm deletion."));
        assertNotNull(spawner("a"));
        assertTrue(as("Alex", "/rallatra confirm").contains("Spawner a has been deleted."));
        assertNull(spawner("a"));

        as("Alex", "/rallatra add b FLAME");
        // Once he is op, Bob may remove a spawner that Alex owns.
        server.console("op Bob");
        as("Bob", "/rallatra remove b");
        as("Bob", "/rallatra confirm");
        assertNull(spawner("b"));

        // Alex asks to delete c, but Bob as op deletes it first, and Carl then creates a new c.
        // Alex's late confirm is checked against the current owner, Carl, and refused, so the new
        // c survives.
        as("Alex", "/rallatra add c FLAME");
        as("Alex", "/rallatra del c");
        as("Bob", "/rallatra del c");
        as("Bob", "/rallatra confirm");
        as("Carl", "/rallatra add c FLAME");
        assertTrue(as("Alex", "/rallatra confirm").contains("You don't own that spawner."));
        assertEquals("Carl", spawner("c").getOwnerName());
    }

    @Test
    void editChangesOnlyWhatIsGiven() throws Exception {
        start();
        as("Alex", "/rallatra add a FLAME --persecond 5 --rad 2");
        // Zeroes the last-used time so that the later check can show a successful edit refreshes
        // it.
        spawner("a").setLastUsed(0);
        // An edit with neither particles nor flags is refused with its usage line.
        assertTrue(as("Alex", "/rallatra edit a").contains("Usage: /rallatra edit"));
        assertTrue(as("Bob", "/rallatra edit a --speed 1").contains("You don't own that spawner."));
        assertTrue(as("Alex", "/rallatra edit a NOPE").contains("Invalid particle format."));
        assertTrue(as("Alex", "/rallatra edit a HEART --speed 0.3").contains("Spawner a updated!"));
        ParticleSpawner sp = spawner("a");
        assertEquals("HEART%100", sp.particlesToString());
        assertEquals(0.3, sp.getSpeed());
        // persecond and rad were not given in the edit, so they keep the values set by add.
        assertEquals(5.0, sp.getPerSecond());
        assertEquals(2.0, sp.getRad());
        assertTrue(sp.getLastUsed() > 0);
        // An edit with only a flag leaves the particles as they were.
        as("Alex", "/rallatra edit a --persecond 7");
        assertEquals("HEART%100", sp.particlesToString());
        assertEquals(7.0, sp.getPerSecond());
    }

    @Test
    void listShowsEachSpawner() throws Exception {
        start();
        assertTrue(as("Alex", "/rallatra list").contains("No spawners exist yet."));
        as("Alex", "/rallatra add fire FLAME,HEART --persecond 4");
        String list = as("Bob", "/rallatra list");
        assertTrue(list.contains("RallaTra — Spawners (1)"), list);
        // Alex never moved, so the spawner sits at the default position 0, 64, 0. The time after
        // Created: is not checked.
        assertTrue(list.contains("1. fire | FLAME%50,HEART%50 | world [0.0, 64.0, 0.0] | Alex"), list);
        assertTrue(list.contains("Rate: 4.0/s  Speed: 0.0  Rand: 0.0  Rad: 0.0  RandSq: 0.0  Created: "), list);
    }

    @Test
    void tabCompletesSubCommandsNamesParticlesFlagsAndValues() throws Exception {
        start();
        as("Alex", "/rallatra add fire FLAME");
        assertEquals("add del edit list confirm", tab("Alex", "/rallatra "));
        assertEquals("fire", tab("Alex", "/rallatra del f"));
        // Particle names are matched by prefix, so FLA offers FLAME alone.
        assertEquals("FLAME", tab("Alex", "/zparts add x FLA"));
        // The flags come back as --random, --rad, --radsq, which is not alphabetical order.
        assertEquals("--random --rad --radsq", tab("Alex", "/rallatra add x FLAME --ra"));
        // After a flag and a space, suggested values are offered instead of flags.
        assertEquals("0 1 3 5", tab("Alex", "/rallatra add x FLAME --rad "));
        // edit completes the same flags after the spawner name.
        assertEquals("--persecond", tab("Alex", "/rallatra edit fire --p"));
    }
}
