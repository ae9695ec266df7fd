/*
 * Decorates another Cache so that cached initializer results can later be invalidated by Realm.
 * Each get first tells the interceptor about the initializer and the realms of its keys, then
 * hands the delegate a wrapped initializer that records the realms touched while its init runs.
 * invalidateRealm turns a realm into the own keys of the initializers that depend on it, and
 * invalidates each of those keys in the delegate.
 */
package com.cyderex.model.query;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Function;
import com.cyderex.model.query.Context.Realm;
import com.cyderex.model.query.cache.Cache;

import java.util.Collection;

import javax.annotation.Nullable;

/**
 * A {@link com.cyderex.model.query.cache.Cache Cache} decorator that records and keeps track of
 * the {@link Realm}s upon which initializer results depends
 */
final class RealmAwareCache implements Cache {

	private final Cache cache;
	/**
	 * Maps a cache key to its realm; a null result means the key adds no realm dependency.
	 */
	private final Function<Object, Realm> keyRealmFunction;
	/**
	 * Its dependency maps are shared by all threads using this cache, while its stack of running
	 * wrappers is kept per thread.
	 */
	private final RealmDependencyInterceptor realmDeps = new RealmDependencyInterceptor();

	RealmAwareCache(Cache cache, Function<Object, Realm> keyRealmFunction) {
		this.cache = checkNotNull(cache);
		this.keyRealmFunction = checkNotNull(keyRealmFunction);
	}

	@Override @Nullable public Object getController() {
		return cache.getController();
	}

	@Override public <V> V get(Initializer0<V> initializer) {
		// This runs before delegating. If this get happens inside another wrapped initializer, the
		// realms already known for this initializer are credited to the outer one, even when the
		// delegate answers without running init.
		realmDeps.accessedInitializer(initializer);
		return cache.get(realmDeps.wrap(initializer));
	}

	@Override public <K, V> V get(K key, Initializer1<K, V> initializer) {
		realmDeps.accessedInitializer(initializer);
		// Key realms go to the initializers already running on this thread, not to this one, which
		// is not yet entered.
		recordKeyRealms(key);
		return cache.get(key, realmDeps.wrap(initializer));
	}

	@Override
	public <K1, K2, V> V get(K1 key1, K2 key2, Initializer2<K1, K2, V> initializer) {
		realmDeps.accessedInitializer(initializer);
		recordKeyRealms(key1, key2);
		return cache.get(key1, key2, realmDeps.wrap(initializer));
	}

	private void recordKeyRealms(Object... keys) {
		for (Object key : keys) {
			Realm keyRealm = keyRealmFunction.apply(key);
			// Null realms are skipped here because accessedRealm rejects null.
			if (keyRealm != null) {
				realmDeps.accessedRealm(keyRealm);
			}
		}
	}

	void accessedRealm(Realm realm) {
		realmDeps.accessedRealm(realm);
	}

	@Override public <V> void invalidate(Initializer<V> initializer) {
		cache.invalidate(initializer);
	}

	@Override public <V> void invalidateInitializerOwnKey(Object initializerOwnKey) {
		cache.invalidateInitializerOwnKey(initializerOwnKey);
	}

	void invalidateRealm(Realm realm) {
		// removeRealm also drops the affected initializers' links to other realms, so they are
		// forgotten until they are computed again.
		Collection<Object> invalidatedInitializerOwnKeys = realmDeps.removeRealm(realm);
		for (Object ownKey : invalidatedInitializerOwnKeys) {
			cache.invalidateInitializerOwnKey(ownKey);
		}
	}

	@Override public String toString() {
		return cache.toString() + System.getProperty("line.separator")
				+ realmDeps.toString();
	}

}
