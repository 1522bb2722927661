package com.dorvevio.applock.storage.cache;

/**
 * Base type for cache implementations.
 */
public abstract class Cache {
}
