package com.rallatra.storage;

import com.rallatra.model.ParticleSpawner;

import java.util.Collection;

/**
 * Abstraction over persistence backends.
 */
public interface StorageBackend {

    /** Called once on startup — open connections, create tables, etc. */
    void init() throws Exception;

    /** Persist the full spawner snapshot. */
    void save(Collection<ParticleSpawner> spawners) throws Exception;

    /** Load all spawners from the backend. */
    Collection<ParticleSpawner> load() throws Exception;

    /** Called on shutdown — close connections. */
    void close();
}
