/*
 * Handles /rallatra and its tab completion: onCommand dispatches on the first argument to add,
 * delete, edit, list or confirm, and shows help for anything else. Each player subcommand needs
 * its own permission or rallatra.admin, and delete, edit and confirm also require owning the
 * spawner unless admin. Deletion takes two steps: del records the name per player in pendingDelete
 * and confirm consumes it and checks again. add and edit both parse the particle spec with
 * ParticleParser and options with FlagParser before applyFlags; add fills every option missing
 * from the flags with a config default, while edit leaves those options as they were.
 */
package com.rallatra.command;

import com.rallatra.RallaTra;
import com.rallatra.model.ParticleEntry;
import com.rallatra.model.ParticleSpawner;
import com.rallatra.util.ChatUtil;
import com.rallatra.util.FlagParser;
import com.rallatra.util.ParticleParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Particle;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class RallaTraCommand implements CommandExecutor, TabCompleter {

    private final RallaTra plugin;
    // Pending deletions: player uuid -> spawner name waiting for confirm
    private final Map<UUID, String> pendingDelete = new HashMap<>();

    public RallaTraCommand(RallaTra plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        // Lower-casing makes "ADD" work; always returning true keeps Bukkit from printing the
        // plugin.yml usage.
        String sub = args[0].toLowerCase();
        switch (sub) {
            case "add"     -> cmdAdd(sender, args);
            case "del", "delete", "remove" -> cmdDel(sender, args);
            case "edit"    -> cmdEdit(sender, args);
            case "list"    -> cmdList(sender);
            case "confirm" -> cmdConfirm(sender);
            default        -> sendHelp(sender);
        }
        return true;
    }

    // ── /rallatra add <name> <particle> [flags] ────────────────────────────
    private void cmdAdd(CommandSender sender, String[] args) {
        // Pattern-matching instanceof binds the sender as player for the rest of the method.
        if (!(sender instanceof Player player)) {
            ChatUtil.error(sender, "Only players can use this command.");
            return;
        }
        if (!player.hasPermission("rallatra.add") && !player.hasPermission("rallatra.admin")) {
            ChatUtil.error(sender, "You don't have permission.");
            return;
        }
        // args[0] is "add", args[1] the name and args[2] the particle spec, so three are needed.
        if (args.length < 3) {
            ChatUtil.error(sender, "Usage: /rallatra add <name> <particle> [flags]");
            return;
        }

        String name = args[1];
        // Validate name
        if (!name.matches("[a-zA-Z0-9_\\-]+")) {
            ChatUtil.error(sender, "Name must contain only letters, numbers, _ or -.");
            return;
        }
        // exists ignores case, so an existing "Fountain" blocks "fountain".
        if (plugin.getSpawnerManager().exists(name)) {
            ChatUtil.error(sender, "A spawner named <white>" + name + "</white> already exists.");
            return;
        }

        // Check per-server limit
        int maxTotal = plugin.getConfig().getInt("max-spawners-total", 0);
        // Zero or negative means unlimited; with a limit of 10 and 10 spawners, the check refuses
        // the next one.
        if (maxTotal > 0 && plugin.getSpawnerManager().count() >= maxTotal) {
            ChatUtil.error(sender, "Maximum total spawners limit reached (" + maxTotal + ").");
            return;
        }

        // Check per-player limit
        int maxPP = plugin.getConfig().getInt("max-spawners-per-player", 0);
        // Counts every spawner owned by this UUID.
        if (maxPP > 0 && plugin.getSpawnerManager().countByOwner(player.getUniqueId()) >= maxPP) {
            ChatUtil.error(sender, "You have reached your spawner limit (" + maxPP + ").");
            return;
        }

        // Parse particles
        List<ParticleEntry> entries = ParticleParser.parse(args[2]);
        // A null result is how ParticleParser reports an unusable spec.
        if (entries == null) {
            ChatUtil.error(sender, "Invalid particle format. Example: <white>FLAME</white> or <white>FLAME%60,HEART%40</white>");
            return;
        }

        // Build spawner at player location
        ParticleSpawner sp = new ParticleSpawner(name, player.getUniqueId(), player.getName(), player.getLocation());
        sp.setParticles(entries);

        // Apply flags
        FlagParser flags = new FlagParser(args, 3);
        // useDefaults true gives every option a value, from a flag or from config.
        applyFlags(sp, flags, true);

        // Registered only after all checks pass; it reaches storage at the next saveAll.
        plugin.getSpawnerManager().add(sp);
        ChatUtil.success(sender, "Spawner <white>" + name + "</white> created at your location!");
        printSpawnerInfo(sender, sp);
    }

    // ── /rallatra del <name> ───────────────────────────────────────────────
    private void cmdDel(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            ChatUtil.error(sender, "Only players can use this command.");
            return;
        }
        if (!player.hasPermission("rallatra.del") && !player.hasPermission("rallatra.admin")) {
            ChatUtil.error(sender, "You don't have permission.");
            return;
        }
        if (args.length < 2) {
            ChatUtil.error(sender, "Usage: /rallatra del <name>");
            return;
        }

        String name = args[1];
        ParticleSpawner sp = plugin.getSpawnerManager().get(name);
        if (sp == null) {
            ChatUtil.error(sender, "No spawner found with name <white>" + name + "</white>.");
            return;
        }

        // Check ownership (admin bypass)
        if (!sp.getOwnerUUID().equals(player.getUniqueId()) && !player.hasPermission("rallatra.admin")) {
            ChatUtil.error(sender, "You don't own that spawner.");
            return;
        }

        // One pending entry per player: a second del replaces the first. The name is kept as
        // typed; later lookups ignore case.
        pendingDelete.put(player.getUniqueId(), name);
        ChatUtil.warn(sender, "Are you sure you want to delete spawner <white>" + name + "</white>?");
        ChatUtil.warn(sender, "Type <white>/rallatra confirm</white> to confirm deletion.");
    }

    // ── /rallatra confirm ──────────────────────────────────────────────────
    private void cmdConfirm(CommandSender sender) {
        if (!(sender instanceof Player player)) {
            ChatUtil.error(sender, "Only players can use this command.");
            return;
        }
        // remove consumes the pending entry even if confirm then fails, so a retry needs a new
        // del.
        String name = pendingDelete.remove(player.getUniqueId());
        if (name == null) {
            ChatUtil.error(sender, "Nothing to confirm. Use /rallatra del <name> first.");
            return;
        }
        ParticleSpawner sp = plugin.getSpawnerManager().get(name);
        // Ownership is checked again because the spawner under this name may have changed since
        // del; a null spawner skips this and the remove below reports it missing.
        if (sp != null && !sp.getOwnerUUID().equals(player.getUniqueId()) && !player.hasPermission("rallatra.admin")) {
            ChatUtil.error(sender, "You don't own that spawner.");
            return;
        }
        if (plugin.getSpawnerManager().remove(name)) {
            // Also drops the particle task's accumulator for this name, using the name as typed in
            // del.
            plugin.getParticleTask().removeAccumulator(name);
            ChatUtil.success(sender, "Spawner <white>" + name + "</white> has been deleted.");
        } else {
            ChatUtil.error(sender, "Spawner not found (may have been deleted already).");
        }
    }

    // ── /rallatra edit <name> [particle] [flags] ───────────────────────────
    private void cmdEdit(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            ChatUtil.error(sender, "Only players can use this command.");
            return;
        }
        if (!player.hasPermission("rallatra.edit") && !player.hasPermission("rallatra.admin")) {
            ChatUtil.error(sender, "You don't have permission.");
            return;
        }
        // At least a particle spec or one flag must follow the name, so "/rallatra edit fx" alone
        // is refused.
        if (args.length < 3) {
            ChatUtil.error(sender, "Usage: /rallatra edit <name> [<particle>] [flags]");
            return;
        }

        String name = args[1];
        ParticleSpawner sp = plugin.getSpawnerManager().get(name);
        if (sp == null) {
            ChatUtil.error(sender, "No spawner found with name <white>" + name + "</white>.");
            return;
        }
        if (!sp.getOwnerUUID().equals(player.getUniqueId()) && !player.hasPermission("rallatra.admin")) {
            ChatUtil.error(sender, "You don't own that spawner.");
            return;
        }

        // Without a new particle spec, flags start right after the name.
        int flagStart = 2;

        // Check if args[2] is a particle (not starting with --)
        if (args.length > 2 && !args[2].startsWith("--")) {
            List<ParticleEntry> entries = ParticleParser.parse(args[2]);
            if (entries == null) {
                ChatUtil.error(sender, "Invalid particle format.");
                return;
            }
            sp.setParticles(entries);
            flagStart = 3;
        }

        FlagParser flags = new FlagParser(args, flagStart);
        // useDefaults false changes only the options named by flags.
        applyFlags(sp, flags, false);

        // Editing counts as use, so auto-cleanup measures age from now.
        sp.setLastUsed(System.currentTimeMillis());

        ChatUtil.success(sender, "Spawner <white>" + name + "</white> updated!");
        printSpawnerInfo(sender, sp);
    }

    // ── /rallatra list ─────────────────────────────────────────────────────
    private void cmdList(CommandSender sender) {
        // No player check: the console can list too.
        if (!sender.hasPermission("rallatra.list") && !sender.hasPermission("rallatra.admin")) {
            ChatUtil.error(sender, "You don't have permission.");
            return;
        }

        Collection<ParticleSpawner> all = plugin.getSpawnerManager().getAll();
        ChatUtil.header(sender, "RallaTra — Spawners (" + all.size() + ")");

        if (all.isEmpty()) {
            ChatUtil.info(sender, "No spawners exist yet.");
            return;
        }

        // Dates use the server's default time zone, e.g. "05.03.2024 14:07".
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        int i = 1;
        // Entries come in map iteration order, not by name or date; the number is only a display
        // counter.
        for (ParticleSpawner sp : all) {
            // One decimal per coordinate, e.g. 12.345 shows as "12.3".
            String loc = String.format("%.1f, %.1f, %.1f", sp.getX(), sp.getY(), sp.getZ());
            ChatUtil.sendRaw(sender,
                "<gray>" + i + ".</gray> <white>" + sp.getName() + "</white> "
                + "<dark_gray>|</dark_gray> <aqua>" + sp.particlesToString() + "</aqua> "
                + "<dark_gray>|</dark_gray> <yellow>" + sp.getWorldName() + " [" + loc + "]</yellow> "
                + "<dark_gray>|</dark_gray> <green>" + sp.getOwnerName() + "</green>"
            );
            ChatUtil.sendRaw(sender,
                "   <gray>Rate:</gray> <white>" + sp.getPerSecond() + "/s</white>  "
                + "<gray>Speed:</gray> <white>" + sp.getSpeed() + "</white>  "
                + "<gray>Rand:</gray> <white>" + sp.getRandom() + "</white>  "
                + "<gray>Rad:</gray> <white>" + sp.getRad() + "</white>  "
                + "<gray>RandSq:</gray> <white>" + sp.getRadsq() + "</white>  "
                + "<gray>Created:</gray> <white>" + sdf.format(new Date(sp.getCreatedAt())) + "</white>"
            );
            i++;
        }
    }

    // ── Help ──────────────────────────────────────────────────────────────────
    private void sendHelp(CommandSender sender) {
        ChatUtil.header(sender, "RallaTra — Help");
        ChatUtil.sendRaw(sender, "<gray>/zparts add <name> <particle> [flags]</gray> <dark_gray>—</dark_gray> <white>Create a spawner</white>");
        ChatUtil.sendRaw(sender, "<gray>/zparts del <name></gray> <dark_gray>—</dark_gray> <white>Delete a spawner</white>");
        ChatUtil.sendRaw(sender, "<gray>/zparts edit <name> [particle] [flags]</gray> <dark_gray>—</dark_gray> <white>Edit a spawner</white>");
        ChatUtil.sendRaw(sender, "<gray>/zparts list</gray> <dark_gray>—</dark_gray> <white>List all spawners</white>");
        ChatUtil.sendRaw(sender, "<gray>/zparts confirm</gray> <dark_gray>—</dark_gray> <white>Confirm deletion</white>");
        ChatUtil.sendRaw(sender, "");
        ChatUtil.sendRaw(sender, "<dark_gray>Flags: --persecond --random --rad --radsq --speed --timerand --lifetime</dark_gray>");
    }

    private void printSpawnerInfo(CommandSender sender, ParticleSpawner sp) {
        ChatUtil.sendRaw(sender,
            "  <gray>Particles:</gray> <aqua>" + sp.particlesToString() + "</aqua>  "
            + "<gray>Rate:</gray> <white>" + sp.getPerSecond() + "/s</white>  "
            + "<gray>Speed:</gray> <white>" + sp.getSpeed() + "</white>  "
            + "<gray>Rand:</gray> <white>" + sp.getRandom() + "</white>"
        );
    }

    // ── Flag applying ─────────────────────────────────────────────────────────
    private void applyFlags(ParticleSpawner sp, FlagParser flags, boolean useDefaults) {
        // Defaults are read from config on every call.
        double defPS      = plugin.getConfig().getDouble("defaults.persecond", 1.0);
        double defRandom  = plugin.getConfig().getDouble("defaults.random", 0.0);
        double defRad     = plugin.getConfig().getDouble("defaults.rad", 0.0);
        double defRadsq   = plugin.getConfig().getDouble("defaults.radsq", 0.0);
        double defSpeed   = plugin.getConfig().getDouble("defaults.speed", 0.0);
        int    defTimerand= plugin.getConfig().getInt("defaults.timerand", 0);
        int    defLifetime= plugin.getConfig().getInt("defaults.lifetime", 20);

        // Flag values are clamped: --persecond 0 becomes 0.01, random, rad, radsq, speed and
        // timerand cannot go below 0, and lifetime cannot go below 1. Without the flag, only add
        // applies the default.
        if (flags.has("persecond"))  sp.setPerSecond(Math.max(0.01, flags.getDouble("persecond", defPS)));
        else if (useDefaults) sp.setPerSecond(defPS);

        if (flags.has("random"))  sp.setRandom(Math.max(0, flags.getDouble("random", defRandom)));
        else if (useDefaults) sp.setRandom(defRandom);

        if (flags.has("rad"))  sp.setRad(Math.max(0, flags.getDouble("rad", defRad)));
        else if (useDefaults) sp.setRad(defRad);

        if (flags.has("radsq")) sp.setRadsq(Math.max(0, flags.getDouble("radsq", defRadsq)));
        else if (useDefaults) sp.setRadsq(defRadsq);

        if (flags.has("speed")) sp.setSpeed(Math.max(0, flags.getDouble("speed", defSpeed)));
        else if (useDefaults) sp.setSpeed(defSpeed);

        if (flags.has("timerand")) sp.setTimerand(Math.max(0, flags.getInt("timerand", defTimerand)));
        else if (useDefaults) sp.setTimerand(defTimerand);

        if (flags.has("lifetime")) sp.setLifetime(Math.max(1, flags.getInt("lifetime", defLifetime)));
        else if (useDefaults) sp.setLifetime(defLifetime);
    }

    // ── Tab Completion ────────────────────────────────────────────────────────
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> result = new ArrayList<>();

        // First word: offer subcommands whose name starts with what was typed, ignoring case.
        if (args.length == 1) {
            List<String> subs = Arrays.asList("add", "del", "edit", "list", "confirm");
            for (String s : subs) if (s.startsWith(args[0].toLowerCase())) result.add(s);
            return result;
        }

        String sub = args[0].toLowerCase();

        if (args.length == 2) {
            // name completion for del/edit
            if (sub.equals("del") || sub.equals("edit")) {
                String partial = args[1].toLowerCase();
                for (String n : plugin.getSpawnerManager().getNames()) {
                    if (n.startsWith(partial)) result.add(n);
                }
            }
            return result;
        }

        if (args.length == 3 && sub.equals("add")) {
            // particle completion
            String partial = args[2].toUpperCase();
            for (Particle p : Particle.values()) {
                if (p.name().startsWith(partial)) result.add(p.name());
            }
            return result;
        }

        if (args.length == 3 && sub.equals("edit")) {
            // optional particle for edit
            String partial = args[2].toUpperCase();
            // A "--" prefix means a flag is being typed, so this falls through to flag completion.
            if (!partial.startsWith("--")) {
                for (Particle p : Particle.values()) {
                    if (p.name().startsWith(partial)) result.add(p.name());
                }
                return result;
            }
        }

        // flag completion
        List<String> flags = Arrays.asList("--persecond", "--random", "--rad", "--radsq", "--speed", "--timerand", "--lifetime");
        String lastArg = args[args.length - 1];
        // If prev arg starts with -- then suggest values
        String prevArg = args[args.length - 2];
        // After a flag, sample values are offered unfiltered by what was typed; an unknown flag
        // gives an empty list.
        if (prevArg.startsWith("--")) {
            // Suggest some values
            switch (prevArg.toLowerCase()) {
                case "--persecond"  -> result.addAll(Arrays.asList("1", "5", "10", "20"));
                case "--random"     -> result.addAll(Arrays.asList("0", "0.5", "1", "2"));
                case "--rad"        -> result.addAll(Arrays.asList("0", "1", "3", "5"));
                case "--radsq"      -> result.addAll(Arrays.asList("0", "2", "4", "8"));
                case "--speed"      -> result.addAll(Arrays.asList("0", "0.1", "0.5", "1"));
                case "--timerand"   -> result.addAll(Arrays.asList("0", "5", "10", "20"));
                case "--lifetime"   -> result.addAll(Arrays.asList("20", "40", "60", "100"));
            }
        } else {
            // Otherwise flags are filtered by prefix: "--ra" suggests --random, --rad and --radsq.
            for (String f : flags) {
                if (f.startsWith(lastArg.toLowerCase())) result.add(f);
            }
        }

        return result;
    }
}
