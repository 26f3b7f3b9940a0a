package com.rallatra.model;

/**
 * A single particle type with its selection weight (percent).
 */
public class ParticleEntry {

    private final String particleType; // e.g. "FLAME", "HEART"
    private final int    weight;       // percent

    public ParticleEntry(String particleType, int weight) {
        this.particleType = particleType;
        this.weight       = weight;
    }

    public String getParticleType() { return particleType; }
    public int    getWeight()       { return weight; }

    /**
     * Produces the same "TYPE%weight" form that YamlStorage stores, e.g. "FLAME%100".
     */
    @Override
    public String toString() { return particleType + "%" + weight; }
}
