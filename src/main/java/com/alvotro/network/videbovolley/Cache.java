package com.alvotro.network.videbovolley;

import java.util.Collections;
import java.util.Map;

/**
 * An interface for a cache keyed by a String with a byte array as data.
 */
public interface Cache {

    /**
     * Retrieves an entry from the cache.
     *
     * @param key Cache key
     * @return An {@link Entry} or null in the event of a cache miss
     */
    Entry get(String key);

    /**
     * Adds or replaces an entry to the cache.
     *
     * @param key   Cache key
     * @param entry Data to store and metadata for cache coherency, TTL, etc.
     */
    void put(String key, Entry entry);

    /**
     * Performs any potentially long-running actions needed to initialize the
     * cache; will be called from a worker thread.
     */
    void initialize();

    /**
     * Invalidates an entry in the cache.
     *
     * @param key        Cache key
     * @param fullExpire True to fully expire the entry, false to soft expire
     */
    void invalidate(String key, boolean fullExpire);

    /**
     * Removes an entry from the cache.
     *
     * @param key Cache key
     */
    void remove(String key);

    /**
     * Empties the cache.
     */
    void clear();

    /**
     * Data and metadata for an entry returned by the cache.
     */
    class Entry {
        /*
         * The data returned from cache.
         */
        public byte[] data;

        /**
         * ETag for cache coherence.
         */
        public String etag;

        /**
         * Date of this response as reported by the server.
         */
        public long serverDate;

        /**
         * The last time this entry was updated by server.
         */
        public long lastModified;

        /**
         * Response TTL in milliseconds.
         */
        public long ttl;

        /**
         * Soft TTL in milliseconds.
         */
        public long softTtl;

        /**
         * Immutable response headers as received from server; must be non-null.
         */
        public Map<String, String> responseHeaders = Collections.emptyMap();

        /**
         * True if the entry is expired.
         */
        public boolean isExpired() {
            // Compared with System.currentTimeMillis(), so ttl holds an absolute expiry time in
            // epoch milliseconds, not a duration. A new Entry keeps ttl at 0 and so reads as
            // expired at once.
            return this.ttl < System.currentTimeMillis();
        }

        /**
         * True if a refresh is needed from the original data source.
         */
        public boolean refreshNeeded() {
            // Also an absolute epoch time. When softTtl is earlier than ttl, an entry can need a
            // refresh while isExpired() is still false.
            return this.softTtl < System.currentTimeMillis();
        }
    }

}
