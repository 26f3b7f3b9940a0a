// Stand-in for the Paper server (not Paper's code): loads one plug-in as a server does, runs its
// commands as players or as the console, and ticks its scheduler. The plug-in's tests drive it too.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class StandinServer implements Server, PluginManager, BukkitScheduler {

    /** The console, which has every permission; keeps the plain text of what it was sent. */
    public static class Sender implements CommandSender {
        private final String name;
        public final List<String> messages = new ArrayList<>();

        Sender(String name) { this.name = name; }

        @Override public String getName()                   { return name; }
        @Override public boolean hasPermission(String perm) { return true; }

        @Override
        public void sendMessage(Component message) {
            String text = PlainTextComponentSerializer.plainText().serialize(message);
            messages.add(text);
            System.out.println("[" + name + "] " + text);
        }
    }

    /** A player: joins in "world" at 0 64 0; permissions follow plugin.yml's defaults. */
    public class StandinPlayer extends Sender implements Player {
        private final UUID uuid;
        private Location location = new Location(worlds.get("world"), 0, 64, 0);
        private boolean op;

        StandinPlayer(String name) {
            super(name);
            uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        }

        @Override public UUID getUniqueId()       { return uuid; }
        @Override public Location getLocation()   { return location.clone(); }

        @Override
        public boolean hasPermission(String perm) {
            String def = permissionDefaults.getOrDefault(perm, "op");
            // A default of "not op" or "false" grants no one here, whereas Bukkit grants "not op"
            // permissions to every player who is not an operator.
            return def.equals("true") || def.equals("op") && op;
        }
    }

    private static final class Task {
        final Runnable run;
        final long period;
        long next;

        Task(Runnable run, long next, long period) {
            this.run    = run;
            this.next   = next;
            this.period = period;
        }
    }

    private final File root;
    private final ClassLoader loader;
    private final Map<String, World> worlds = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final Map<String, StandinPlayer> players = new HashMap<>();
    private final Map<Integer, Task> tasks = new LinkedHashMap<>();
    public final Sender console = new Sender("CONSOLE");
    private JavaPlugin plugin;
    private boolean enabled;
    private long currentTick;
    private int lastTaskId;

    /** A server whose working folder is root, loading the plug-in whose plugin.yml the loader holds. */
    public StandinServer(File root, ClassLoader loader) {
        this.root   = root;
        this.loader = loader;
        worlds.put("world", new World("world"));
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
        if (args.length != 1) {
            System.err.println("Usage: java -jar <server jar> <plug-in jar>");
            System.exit(2);
        }
        URL jar = new File(args[0]).toURI().toURL();
        StandinServer server = new StandinServer(new File("."), new URLClassLoader(new URL[] {jar}, StandinServer.class.getClassLoader()));
        server.enable();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            try {
                if (!line.isBlank()) server.console(line.stripLeading());
            } catch (RuntimeException e) {
                System.out.println("Error: " + e);
            }
        }
        server.stop();
    }

    // ── Plug-in life ─────────────────────────────────────────────────────────

    /** Reads plugin.yml, registers the commands with their aliases, loads the main class and enables it. */
    @SuppressWarnings("unchecked")
    public void enable() throws Exception {
        Map<String, Object> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
        String name = (String) description.get("name");
        Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.get("commands");
        for (Map.Entry<String, Map<String, Object>> e : declared.entrySet()) {
            PluginCommand command = new PluginCommand();
            commands.put(e.getKey(), command);
            for (Object alias : (List<Object>) e.getValue().getOrDefault("aliases", List.of())) {
                commands.put(alias.toString(), command);
            }
        }
        Map<String, Map<String, Object>> perms = (Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of());
        perms.forEach((perm, p) -> permissionDefaults.put(perm, String.valueOf(p.get("default"))));

        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(root, "plugins/" + name), commands);
        enabled = true;
        plugin.onEnable();
    }

    @Override
    public void disablePlugin(Plugin p) {
        if (!enabled) return;
        enabled = false;
        plugin.onDisable();
        tasks.clear();
    }

    public void stop() { disablePlugin(plugin); }

    public JavaPlugin getPlugin() { return plugin; }
    public boolean isEnabled()    { return enabled; }

    // ── Console ──────────────────────────────────────────────────────────────

    /**
     * One console line: "/cmd args" as the console, "player /cmd args" as that player,
     * "tab player /cmd args" for completions, "op player", "tp player x y z", "tick n".
     */
    public void console(String line) {
        String[] w = line.split(" ");
        switch (w[0]) {
            case "op"   -> player(w[1]).op = true;
            case "tp"   -> player(w[1]).location = new Location(worlds.get("world"),
                    Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
            case "tick" -> tick(Integer.parseInt(w[1]));
            case "tab"  -> {
                StandinPlayer p = player(w[1]);
                p.sendMessage(Component.text(String.join(" ", dispatch(p, line.substring(line.indexOf('/')), true))));
            }
            default     -> {
                if (line.startsWith("/")) dispatch(console, line, false);
                else dispatch(player(w[0]), line.substring(w[0].length() + 1), false);
            }
        }
    }

    public StandinPlayer player(String name) {
        return players.computeIfAbsent(name, StandinPlayer::new);
    }

    /** Runs "/label args" as the sender, or asks its completions; returns them. */
    private List<String> dispatch(CommandSender sender, String line, boolean tab) {
        String[] parts = line.substring(1).split(" ", tab ? -1 : 0);
        String label = parts[0].toLowerCase();
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        PluginCommand command = commands.get(label);
        if (command == null || !enabled) {
            sender.sendMessage(Component.text("Unknown command: /" + label));
            return List.of();
        }
        // Bukkit checks the command's declared permission first, defaults a missing executor to
        // the plug-in, and offers player names when no completer is set; this calls the stored
        // executor or completer directly, with no permission check.
        if (tab) return command.getTabCompleter().onTabComplete(sender, command, label, args);
        command.getExecutor().onCommand(sender, command, label, args);
        return List.of();
    }

    // ── Scheduler ────────────────────────────────────────────────────────────

    /** Runs n ticks: each task whose time has come runs, then waits its period. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            currentTick++;
            for (Map.Entry<Integer, Task> e : new ArrayList<>(tasks.entrySet())) {
                Task task = e.getValue();
                if (task.next <= currentTick && tasks.containsKey(e.getKey())) {
                    task.run.run();
                    task.next += task.period;
                }
            }
        }
    }

    @Override
    public int runTaskTimer(Plugin p, Runnable task, long delay, long period) {
        // A negative period repeats every tick here, whereas Bukkit runs such a task only once.
        tasks.put(++lastTaskId, new Task(task, currentTick + Math.max(1, delay), Math.max(1, period)));
        return lastTaskId;
    }

    @Override
    public int runTaskTimerAsynchronously(Plugin p, Runnable task, long delay, long period) {
        // The task runs on the ticking thread inside tick, not on a separate thread as Bukkit's
        // asynchronous tasks do.
        return runTaskTimer(p, task, delay, period);
    }

    @Override
    public void cancelTask(int taskId) { tasks.remove(taskId); }

    // ── Server ───────────────────────────────────────────────────────────────

    @Override public PluginManager getPluginManager() { return this; }
    @Override public BukkitScheduler getScheduler()   { return this; }
    @Override public World getWorld(String name)      { return worlds.get(name); }
}
