// Stand-in for the Paper API, written from RallaTra's calls: a few particle types; DUST needs data.
package org.bukkit;

public enum Particle {
    FLAME, SOUL_FIRE_FLAME, DRIPPING_LAVA, HEART, SMOKE, CLOUD, PORTAL, END_ROD, NOTE, CRIT,
    DUST(DustOptions.class);

    /** The data DUST needs (colour and size); nothing here reads it. */
    public static class DustOptions {}

    private final Class<?> dataType;

    Particle() { this(Void.class); }

    Particle(Class<?> dataType) { this.dataType = dataType; }

    /** Void.class for a particle that takes no data. */
    public Class<?> getDataType() { return dataType; }
}
