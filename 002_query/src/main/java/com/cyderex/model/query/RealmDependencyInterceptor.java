/*
 * Tracks which Realms each cached initializer's result depends on, keyed by the initializer's own
 * key. A wrapper pushes itself on a per-thread stack while the wrapped init runs. Any realm
 * reported through accessedRealm, or inherited through accessedInitializer, during that time is
 * added to every wrapper on the stack, so outer computations inherit the dependencies of inner
 * ones. When init ends, leave pops the wrapper and stores its realms in two multimaps guarded by
 * mapsLock. removeRealm later reads and clears those multimaps.
 */
package com.cyderex.model.query;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;
import static java.lang.String.format;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Multimap;
import com.cyderex.model.query.Context.Realm;
import com.cyderex.model.query.cache.Cache.ExtendedInitializer;
import com.cyderex.model.query.cache.Cache.ExtendedInitializer0;
import com.cyderex.model.query.cache.Cache.ExtendedInitializer1;
import com.cyderex.model.query.cache.Cache.ExtendedInitializer2;
import com.cyderex.model.query.cache.Cache.Initializer;
import com.cyderex.model.query.cache.Cache.Initializer0;
import com.cyderex.model.query.cache.Cache.Initializer1;
import com.cyderex.model.query.cache.Cache.Initializer2;
import com.cyderex.model.query.cache.Initializers;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.EnumSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.WeakHashMap;

final class RealmDependencyInterceptor {

	/**
	 * Holds the wrappers whose init is in progress on this thread, innermost on top; a nested
	 * cache lookup pushes one more.
	 */
	private final ThreadLocal<Deque<Wrapper<?, ?>>> wrapperStack = new ThreadLocal<Deque<Wrapper<?, ?>>>() {
		@Override protected Deque<Wrapper<?, ?>> initialValue() {
			return new ArrayDeque<Wrapper<?, ?>>();
		}
	};

	private final Object mapsLock = new Object();
	/**
	 * Together with realmsByInitializer this forms a two-way index. Both maps are updated together
	 * under mapsLock, so removeRealm can clear one side using the keys from the other.
	 */
	private final Multimap<Realm, Object> initializersByRealm = HashMultimap.create(); // guarded by mapsLock
	private final Multimap<Object, Realm> realmsByInitializer = HashMultimap.create(); // guarded by mapsLock
	/**
	 * Debug labels by own key, read only by toString and written under mapsLock. Weak keys let an
	 * entry disappear once its own key is no longer strongly reachable.
	 */
	private final Map<Object, String> initializerStrings = new WeakHashMap<Object, String>();

	//
	// Interception logic
	//

	<V> Initializer0<V> wrap(Initializer0<V> initializer) {
		return new Wrapper0<V>(initializer);
	}

	<K, V> Initializer1<K, V> wrap(Initializer1<K, V> initializer) {
		return new Wrapper1<K, V>(initializer);
	}

	<K1, K2, V> Initializer2<K1, K2, V> wrap(Initializer2<K1, K2, V> initializer) {
		return new Wrapper2<K1, K2, V>(initializer);
	}

	void accessedRealm(Realm realm) {
		checkNotNull(realm);
		// Every enclosing wrapper receives the realm, not only the innermost. For example, if A's
		// init calls B's, a realm touched inside B is recorded for both A and B.
		for (Wrapper<?, ?> wrapper : wrapperStack.get()) {
			wrapper.realms.add(realm);
		}
	}

	void accessedInitializer(Initializer<?> initializer) {
		checkNotNull(initializer);
		// With no wrapper running on this thread there is nothing to credit, so the lookup under
		// the lock is skipped.
		if (wrapperStack.get().isEmpty()) return; // fast case - no wrappers
		Collection<Realm> realms;
		synchronized (mapsLock) {
			// The realms are copied under the lock so the loop below runs without holding
			// mapsLock.
			realms = ImmutableList.copyOf(realmsByInitializer.get(getInitializerOwnKey(initializer)));
		}
		if (realms.isEmpty()) return;
		for (Wrapper<?, ?> wrapper : wrapperStack.get()) {
			wrapper.realms.addAll(realms);
		}
	}

	Collection<Object> removeRealm(Realm realm) {
		final Collection<Object> affectedInitializerKeys;
		synchronized (mapsLock) {
			// The removed own keys are returned to the caller, which invalidates them in the
			// cache.
			affectedInitializerKeys = initializersByRealm.removeAll(realm);
			for (Object initializerKey : affectedInitializerKeys) {
				realmsByInitializer.removeAll(initializerKey);
			}
		}
		return affectedInitializerKeys;
	}

	private Object getInitializerOwnKey(Initializer<?> initializer) {
		if (initializer instanceof ExtendedInitializer) {
			return ((ExtendedInitializer<?>) initializer).getOwnKey();
		} else {
			return Initializers.defaultGetOwnKey(initializer);
		}
	}

	//
	// Debugging
	//

	@Override public String toString() {
		StringBuilder s = new StringBuilder();
		s.append(format("Initializer realms:%n"));
		synchronized (mapsLock) {
			for (Entry<Object, Collection<Realm>> entry : realmsByInitializer.asMap().entrySet()) {
				String initializerString = initializerStrings.get(entry.getKey());
				s.append(format("- %s: %s%n", initializerString, entry.getValue()));
			}
		}
		return s.toString();
	}

	//
	// Wrapper
	//

	private abstract class Wrapper<V, I extends Initializer<?>> implements ExtendedInitializer<V> {
		protected final I initializer;
		/**
		 * Collects the realms for the current init; EnumSet requires Realm to be an enum.
		 */
		private final Set<Realm> realms = EnumSet.noneOf(Realm.class);

		protected Wrapper(I initializer) {
			checkNotNull(initializer);
			this.initializer = initializer;
			// getOwnKey and toString are called from the constructor, and both read only the
			// initializer field, which is assigned just above.
			Object ownKey = getOwnKey();
			synchronized (mapsLock) {
				// Only the first wrapper created for an own key sets its label.
				if (!initializerStrings.containsKey(ownKey)) {
					initializerStrings.put(ownKey, toString());
				}
			}
		}

		protected void enter() {
			wrapperStack.get().push(this);
		}

		protected void leave() {
			Wrapper<?, ?> wrapper = wrapperStack.get().pop();
			// Enforces strict nesting: the popped wrapper must be this one, otherwise enter and
			// leave calls were unbalanced.
			checkState(wrapper == this);
			Object ownKey = getOwnKey();
			synchronized (mapsLock) {
				// Realms are added to any existing entries rather than replacing them, so realms
				// from earlier runs stay until removeRealm drops them.
				realmsByInitializer.putAll(ownKey, realms);
				for (Realm realm : realms) {
					initializersByRealm.put(realm, ownKey);
				}
			}
			// Clearing lets the same wrapper run init again without carrying over realms from the
			// previous run.
			realms.clear();
		}

		/**
		 * This returns the same key as getInitializerOwnKey for the unwrapped initializer. That is
		 * what lets accessedInitializer, which receives the unwrapped initializer, find the realms
		 * that leave stored.
		 */
		@Override public Object getOwnKey() {
			if (initializer instanceof ExtendedInitializer) {
				return ((ExtendedInitializer<?>) initializer).getOwnKey();
			} else {
				return Initializers.defaultGetOwnKey(initializer);
			}
		}

		@Override public String toString() {
			if (initializer instanceof ExtendedInitializer) {
				return initializer.toString();
			} else {
				return Initializers.defaultToString(initializer);
			}
		}
	}

	private final class Wrapper0<V> extends Wrapper<V, Initializer0<V>> implements ExtendedInitializer0<V> {
		private Wrapper0(Initializer0<V> initializer) {
			super(initializer);
		}

		@Override public V init() throws Exception {
			// leave runs in finally, so realms touched before an exception are still recorded and
			// the stack stays balanced.
			enter();
			try {
				return initializer.init();
			} finally {
				leave();
			}
		}
	}

	private final class Wrapper1<K, V> extends Wrapper<V, Initializer1<K, V>> implements ExtendedInitializer1<K, V> {
		private Wrapper1(Initializer1<K, V> initializer) {
			super(initializer);
		}

		@Override public V init(K key) throws Exception {
			enter();
			try {
				return initializer.init(key);
			} finally {
				leave();
			}
		}

		@Override public Collection<K> getRelatedKeys(V initValue) {
			// Related keys are forwarded when the wrapped initializer provides them; a plain
			// Initializer1 yields an empty list.
			if (initializer instanceof ExtendedInitializer1) {
				return ((ExtendedInitializer1<K, V>) initializer).getRelatedKeys(initValue);
			} else {
				return ImmutableList.of();
			}
		}
	}

	private final class Wrapper2<K1, K2, V> extends Wrapper<V, Initializer2<K1, K2, V>> implements ExtendedInitializer2<K1, K2, V> {
		private Wrapper2(Initializer2<K1, K2, V> initializer) {
			super(initializer);
		}

		@Override public V init(K1 key1, K2 key2) throws Exception {
			enter();
			try {
				return initializer.init(key1, key2);
			} finally {
				leave();
			}
		}
	}

}
