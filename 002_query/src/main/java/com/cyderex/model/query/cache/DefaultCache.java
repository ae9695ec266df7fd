package com.cyderex.model.query.cache;

import com.google.common.collect.Maps;

import java.util.Map;

import javax.annotation.Nullable;

/**
 * In-memory {@link Cache} implementation based on a {@link java.util.HashMap}.
 * Values are cached forever and, in order to update a value, cache entries
 * must be invalidated.
 */
public class DefaultCache extends AbstractCache {

	/**
	 * Cache map.
	 */
	private final Map<Object, Object> map;

	/**
	 * Creates an empty cache.
	 */
	public DefaultCache() {
		// A plain HashMap without synchronization; concurrent use of one instance must be guarded
		// outside.
		map = Maps.newHashMap();
	}

	/**
	 * Returns the value from the memory cache.
	 */
	@Override
	@Nullable
	protected Object doGet(Object ownKey) {
		// Null here means no entry, which makes AbstractCache run the initializer.
		return map.get(ownKey);
	}

	/**
	 * Store the value in the cache.
	 */
	@Override
	protected void doPut(Object ownKey, @Nullable Object value) {
		// Values are never evicted; they stay until doRemove runs for their ownKey.
		map.put(ownKey, value);
	}

	/**
	 * Remove the value from the memory cache.
	 */
	@Override
	protected void doRemove(Object ownKey) {
		map.remove(ownKey);
	}

	/**
	 * Creates an empty sub-cache map.
	 */
	@Override
	protected <K> Map<K, Object> createSubMap() {
		return Maps.newHashMap();
	}

	/**
	 * Returns the value from the sub-cache.
	 */
	@Override
	@Nullable
	protected <K> Object doSubGet(Map<K, Object> map, K key) {
		return map.get(key);
	}

	/**
	 * Store the value in the sub-cache.
	 */
	@Override
	protected <K> void doSubPut(Map<K, Object> map, K key, @Nullable Object value) {
		map.put(key, value);
	}

	/**
	 * Remove the value from the sub-cache.
	 */
	@Override
	protected <K> void doSubRemove(Map<K, Object> map, K key) {
		map.remove(key);
	}

	@Override
	public String toString() {
		// The output includes every cached ownKey, sub-map and value, and may be large.
		return map.toString();
	}
}
