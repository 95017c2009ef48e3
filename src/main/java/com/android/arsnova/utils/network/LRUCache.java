/*
 * Caches up to capacity entries in an access-ordered LinkedHashMap. Its removeEldestEntry drops
 * the least recently used entry whenever an insert overflows, and every public method is
 * synchronized on the cache instance.
 */
package com.android.arsnova.utils.network;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Least Recently Used Cache based on LinkedHashMap
 *
 */
public class LRUCache<K, V> {
 
    private final LinkedHashMap<K, V> map;
    private final int capacity;
 
    public LRUCache(final int capacity) {
        this.capacity = capacity;
        // Sized so the map never resizes below capacity: capacity 10 gives ceil(13.33) + 1 = 15.
        int initialCapacity = (int) Math.ceil(capacity/0.75f) +1;
        // The true flag orders entries by access, so get and put move an entry to the newest end.
        map = new LinkedHashMap<K, V>(initialCapacity, 0.75f, true) {

			@Override
            protected boolean removeEldestEntry(Map.Entry<K, V> entry) {
                return size() > LRUCache.this.capacity;   // size exceeded the max allowed
            }
        };
    }
 
    public synchronized void clear() {

		map.clear();
	}

	public synchronized V get(K key) {
		return  map.get(key); 
	}
	
    public synchronized Collection<Map.Entry<K, V>> getAll() {
		return new ArrayList<Map.Entry<K, V>>(map.entrySet());
	}
	
    public synchronized void put(K key, V value) {
        map.put(key, value);
    } 
 
    public synchronized int usedEntries() {
        return map.size();
    }

}
