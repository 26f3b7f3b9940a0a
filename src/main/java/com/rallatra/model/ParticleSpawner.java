/*
 * Holds one named particle spawner: its owner, a fixed position kept as a world name plus x, y and
 * z, the emission settings and two timestamps, all in plain fields that a storage backend copies
 * out through getters and sets back through setters. The coordinates are final, but the world name
 * can be replaced, so getLocation looks the world up again on every call and builds a new Location
 * from it. The particle list leaves as one comma-joined string through particlesToString and comes
 * back whole through setParticles.
 */
package com.rallatra.model;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Location;

/**
 * A named particle spawner placed by a player.
 * The position is kept as world name and x, y, z.
 */
public class ParticleSpawner {

    /**
     * SqliteStorage uses this as the table's primary key, so two spawners with the same name
     * cannot be saved together: the insert batch fails and that save is rolled back.
     */
    private final String name;
    private final UUID   ownerUUID;
    private final String ownerName;
    private String worldName;
    /**
     * No setters exist for these, so moving a spawner means building a new object.
     */
    private final double x, y, z;

    /**
     * Held by reference: getParticles hands out this same list and setParticles keeps the list it
     * is given, so changes made through either side are shared.
     */
    private List<ParticleEntry> particles = new ArrayList<>();
    private double  perSecond;
    private double  random;
    private double  rad;
    /**
     * Stored on its own and not computed from rad; setRad leaves it unchanged, so the two values
     * agree only if callers set both.
     */
    private double  radsq;
    private double  speed;
    private int     timerand;
    private int     lifetime;
    private long    createdAt;
    private long    lastUsed;
    private boolean active;

    public ParticleSpawner(String name, UUID ownerUUID, String ownerName, Location loc) {
        this.name      = name;
        this.ownerUUID = ownerUUID;
        this.ownerName = ownerName;
        // A Location without a world leaves the name null; SqliteStorage.load therefore sets the
        // stored name afterwards with setWorldName.
        this.worldName = loc.getWorld() != null ? loc.getWorld().getName() : null; // null while not loaded
        this.x         = loc.getX();
        this.y         = loc.getY();
        this.z         = loc.getZ();
        // Both timestamps start at the same millisecond; loading from storage overwrites them with
        // the saved values.
        this.createdAt = System.currentTimeMillis();
        this.lastUsed  = createdAt;
        this.active    = true;
    }

    /** The position in the spawner's world; its world is null while not loaded. */
    public Location getLocation() { return new Location(Bukkit.getWorld(worldName), x, y, z); }

    /** Entries joined by "," in the "TYPE%weight" form. */
    public String particlesToString() {
        // An empty list gives an empty string; with two entries the result is the two toString
        // forms with one comma between them.
        return particles.stream().map(ParticleEntry::toString).collect(Collectors.joining(","));
    }

    public String getName()       { return name; }
    public UUID   getOwnerUUID()  { return ownerUUID; }
    public String getOwnerName()  { return ownerName; }
    public String getWorldName()  { return worldName; }
    public double getX()          { return x; }
    public double getY()          { return y; }
    public double getZ()          { return z; }

    public List<ParticleEntry> getParticles() { return particles; }
    public double  getPerSecond() { return perSecond; }
    public double  getRandom()    { return random; }
    public double  getRad()       { return rad; }
    public double  getRadsq()     { return radsq; }
    public double  getSpeed()     { return speed; }
    public int     getTimerand()  { return timerand; }
    public int     getLifetime()  { return lifetime; }
    public long    getCreatedAt() { return createdAt; }
    public long    getLastUsed()  { return lastUsed; }
    public boolean isActive()     { return active; }

    public void setWorldName(String worldName)             { this.worldName = worldName; }
    public void setParticles(List<ParticleEntry> particles) { this.particles = particles; }
    public void setPerSecond(double perSecond)             { this.perSecond = perSecond; }
    public void setRandom(double random)                   { this.random    = random; }
    public void setRad(double rad)                         { this.rad       = rad; }
    public void setRadsq(double radsq)                     { this.radsq     = radsq; }
    public void setSpeed(double speed)                     { this.speed     = speed; }
    public void setTimerand(int timerand)                  { this.timerand  = timerand; }
    public void setLifetime(int lifetime)                  { this.lifetime  = lifetime; }
    public void setCreatedAt(long createdAt)               { this.createdAt = createdAt; }
    public void setLastUsed(long lastUsed)                 { this.lastUsed  = lastUsed; }
    public void setActive(boolean active)                  { this.active    = active; }
}
