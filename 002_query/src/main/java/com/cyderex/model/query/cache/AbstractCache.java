package com.cyderex.model.query.cache;

import com.google.common.base.Preconditions;

import java.util.Map;

import javax.annotation.Nullable;

/**
 * Abstract {@link Cache} implementation handling initializers invocation.
 * 
 * <p>
 * By default, initializers are invoked if no value is found in the cache. If
 * the initializer implements {@link ExtendedInitializer}, a custom
 * {@link Object} can be used as the initializer key instead of the initializer
 * class; also, if the initializer is a {@link ExtendedInitializer1}, the value
 * is also cached for each of its related keys.
 * </p>
 * 
 * @see Cache.Initializer
 */
public abstract class AbstractCache implements Cache {

	/** Singleton instance for cached null values. */
	private final static Object NULL_VALUE = new Object();

	/**
	 * Holder that is used to cache exceptions thrown with
	 * {@link AbstractCache#invokeInitializer0(Initializer0)},
	 * {@link AbstractCache#invokeInitializer1(Initializer1, Object)} and
	 * {@link AbstractCache#invokeInitializer2(Initializer2, Object, Object)}.
	 * Upon {@link AbstractCache#get(Initializer0)},
	 * {@link AbstractCache#get(Object, Initializer1)} or
	 * {@link AbstractCache#get(Object, Object, Initializer2)} invocation, the
	 * wrapped exception is checked and, if found, it is thrown. Every thrown
	 * exception is a {@link CacheInitializationException}, containing as cause
	 * the original thrown exception.
	 */
	private static final class ExceptionHolder {

		/**
		 * Wrapped exception.
		 */
		final CacheInitializationException exception;

		/**
		 * Creates a new instance caching the original exception wrapped inside a
		 * {@link CacheInitializationException}. A proper error message is built,
		 * displaying the initializer name.
		 * 
		 * @param initializer
		 *          the initializer throwing the exception
		 * @param exception
		 *          the thrown exception
		 */
		private ExceptionHolder(Initializer<?> initializer, Exception exception) {
			// The cause is kept, so callers see both the initializer name and the original
			// exception.
			this.exception = new CacheInitializationException(
					String.format("Error initializing %s",
							getInitializerName(initializer)), exception);
		}

		/**
		 * Returns the initializer name used for the error message. If the
		 * initializer implements {@link ExtendedInitializer}, its
		 * {@link Object#toString()} is used, otherwise
		 * {@link Initializers#defaultToString(Initializer)} is invoked.
		 */
		private static String getInitializerName(Initializer<?> initializer) {
			// Extended initializers may override toString; others fall back to a name built from
			// the enclosing class and method.
			if (initializer instanceof ExtendedInitializer) {
				// Use the custom toString().
				return initializer.toString();
			}
			// Default initializer name by analysing class/enclosing method.
			return Initializers.defaultToString(initializer);
		}
	}

	@Override
	@Nullable
	public Object getController() {
		// By default, don't return a real controller.
		return null;
	}

	@Override
	@Nullable
	public <V> V get(Initializer0<V> initializer) {
		return internalGetOrInit0(initializer);
	}

	@Override
	@Nullable
	public <K, V> V get(K key, Initializer1<K, V> initializer) {
		return internalGetOrInit1(initializer, key);
	}

	@Override
	@Nullable
	public <K1, K2, V> V get(K1 key1, K2 key2, Initializer2<K1, K2, V> initializer) {
		return internalGetOrInit2(initializer, key1, key2);
	}

	@Override
	public <V> void invalidate(Initializer<V> initializer) {
		internalRemove(initializer);
	}

	@Override
	public <V> void invalidateInitializerOwnKey(Object initializerOwnKey) {
		internalRemoveInitializerOwnKey(initializerOwnKey);
	}

	/**
	 * Initializes and caches a value, invoking
	 * {@link #invokeInitializer0(Initializer0)} when the value is not already
	 * available.
	 * 
	 * @param initializer
	 *          value initializer
	 * @return the value returned by <code>initializer</code> or the cached
	 *         value.
	 */
	@Nullable
	private <V> V internalGetOrInit0(Initializer0<V> initializer) {
		// A null initializer would otherwise fail later inside getInitializerOwnKey with a less
		// clear error.
		Preconditions.checkNotNull(initializer);

		Object ownKey = getInitializerOwnKey(initializer);

		Object obj = doGet(ownKey);

		// A failure is cached like a value, so every later call rethrows the same exception
		// without running the initializer again until the ownKey is invalidated.
		if (obj instanceof ExceptionHolder) {
			throw ((ExceptionHolder) obj).exception;
		}

		// The sentinel tells a cached null apart from a missing entry, so a null result is not
		// recomputed on each call.
		if (obj == NULL_VALUE) {
			return null;
		}

		@SuppressWarnings("unchecked")
		V typedObj = (V) obj;

		// Null from doGet means nothing is cached yet; only then is the initializer invoked.
		if (typedObj == null) {
			try {
				typedObj = invokeInitializer0(initializer);
				// Null is stored as NULL_VALUE because a stored null would look like a missing
				// entry and trigger initialization again.
				doPut(ownKey, typedObj != null ? typedObj : NULL_VALUE);
			} catch (Exception e) {
				// The holder is stored before throwing, so the failure is remembered for later
				// calls.
				ExceptionHolder eh = new ExceptionHolder(initializer, e);
				doPut(ownKey, eh);
				throw eh.exception;
			}
		}

		return typedObj;
	}

	/**
	 * Invokes the initializer.
	 * 
	 * @param initializer
	 *          value initializer
	 * @return the value returned by <code>initializer</code>
	 * @throws Exception
	 *           an exception thrown by <code>initializer</code>.
	 */
	protected <V> V invokeInitializer0(Initializer0<V> initializer)
			throws Exception {
		return initializer.init();
	}

	/**
	 * Initializes and caches a value, invoking
	 * {@link #invokeInitializer1(Initializer1, Object)} when the value is not
	 * already available. If the initializer implements
	 * {@link ExtendedInitializer1}, the value is cached for each related key
	 * generated with {@link ExtendedInitializer1#getRelatedKeys(Object)}.
	 * 
	 * @param initializer
	 *          value initializer.
	 * @param key
	 *          the primary cache entry key supplied to
	 *          {@link Initializer1#init(Object)}.
	 * @return the value returned by <code>initializer</code> or the cached
	 *         value.
	 */
	@Nullable
	private <K, V> V internalGetOrInit1(Initializer1<K, V> initializer,
			K key) {
		Preconditions.checkNotNull(initializer);
		// Keys must be non-null, so a null key can never be confused with a missing sub-map entry.
		Preconditions.checkNotNull(key);
		Object ownKey = getInitializerOwnKey(initializer);
		
		// Under a one-key initializer the ownKey entry holds a map from primary key to value, not
		// the value itself; sharing an ownKey with an Initializer0 would make this cast fail.
		Object objMap = doGet(ownKey);
		@SuppressWarnings("unchecked")
		Map<Object, Object> valuesMap = (Map<Object, Object>) objMap;
		// The sub-map is created and stored before lookup, so a later put lands in the map the
		// cache holds.
		if (valuesMap == null) {
			objMap = valuesMap = createSubMap();
			doPut(ownKey, objMap);
		}
		// Each primary key has its own slot, so a failure for one key does not affect the others.
		Object obj = doSubGet(valuesMap, key);
		
		if (obj instanceof ExceptionHolder) {
			throw ((ExceptionHolder) obj).exception;
		}

		if (obj == NULL_VALUE) {
			return null;
		}

		@SuppressWarnings("unchecked")
		V typedObj = (V) obj;

		if (typedObj == null) {
			try {
				typedObj = invokeInitializer1(initializer, key);
				doSubPut(valuesMap, key, typedObj != null ? typedObj : NULL_VALUE);
				// Related keys get the same value, so later lookups by any of them skip the
				// initializer.
				if (initializer instanceof ExtendedInitializer1) {
					ExtendedInitializer1<K, V> extendedInitializer = (ExtendedInitializer1<K, V>) initializer;
					// getRelatedKeys is also called when the value is null; a related key equal to
					// the main key just overwrites the same slot.
					for (K relatedKey : extendedInitializer.getRelatedKeys(typedObj)) {
						doSubPut(valuesMap, relatedKey, typedObj != null ? typedObj : NULL_VALUE);
					}
				}
			} catch (Exception e) {
				ExceptionHolder eh = new ExceptionHolder(initializer, e);
				// Only the main key records the failure; related keys are asked for only after a
				// successful init.
				doSubPut(valuesMap, key, eh);
				throw eh.exception;
			}
		}

		return typedObj;
	}

	/**
	 * Invokes the initializer.
	 * 
	 * @param initializer
	 *          value initializer
	 * @return the value returned by <code>initializer</code>
	 * @throws Exception
	 *           an exception thrown by <code>initializer</code>.
	 */
	protected <K, V> V invokeInitializer1(Initializer1<K, V> initializer, K key)
			throws Exception {
		return initializer.init(key);
	}

	/**
	 * Initializes and caches a value, invoking
	 * {@link #invokeInitializer2(Initializer2, Object, Object)} when the value
	 * is not already available.
	 * 
	 * @param initializer
	 *          value initializer.
	 * @param key1
	 *          the first part of primary cache entry key supplied to
	 *          {@link Initializer2#init(Object, Object)}.
	 * @param key2
	 *          the second part of primary cache entry key supplied to
	 *          {@link Initializer2#init(Object, Object)}.
	 * @return the value returned by <code>initializer</code> or the cached
	 *         value.
	 */
	@Nullable
	private <K1, K2, V> V internalGetOrInit2(Initializer2<K1, K2, V> initializer,
			K1 key1, K2 key2) {
		Preconditions.checkNotNull(initializer);
		Preconditions.checkNotNull(key1);
		Preconditions.checkNotNull(key2);
		Object ownKey = getInitializerOwnKey(initializer);

		// Two-key initializers use two map levels: ownKey to a map by key1, then to a map by key2
		// holding the values.
		Object objMap = doGet(ownKey);
		@SuppressWarnings("unchecked")
		Map<K1,Object> keysMap = (Map<K1, Object>) objMap;
		if (keysMap == null) {
			objMap = keysMap = createSubMap();
			doPut(ownKey, objMap);
		}
		
		objMap = doSubGet(keysMap, key1);
		@SuppressWarnings("unchecked")
		Map<K2,Object> valuesMap = (Map<K2, Object>) objMap;
		// Missing inner maps are created on demand and stored at once, so both levels exist before
		// the value lookup.
		if (valuesMap == null) {
			objMap = valuesMap = createSubMap();
			doSubPut(keysMap, key1, objMap);
		}
		
		Object obj = doSubGet(valuesMap, key2);

		if (obj instanceof ExceptionHolder) {
			throw ((ExceptionHolder) obj).exception;
		}

		if (obj == NULL_VALUE) {
			return null;
		}

		@SuppressWarnings("unchecked")
		V typedObj = (V) obj;

		if (typedObj == null) {
			try {
				typedObj = invokeInitializer2(initializer, key1, key2);
				doSubPut(valuesMap, key2, typedObj != null ? typedObj : NULL_VALUE);
			} catch (Exception e) {
				ExceptionHolder eh = new ExceptionHolder(initializer, e);
				doSubPut(valuesMap, key2, eh);
				throw eh.exception;
			}
		}

		return typedObj;
	}

	/**
	 * Invokes the initializer.
	 * 
	 * @param initializer
	 *          value initializer
	 * @param key1
	 *          the first part of primary cache entry key supplied to
	 *          {@link Initializer2#init(Object, Object)}.
	 * @param key2
	 *          the second part of primary cache entry key supplied to
	 *          {@link Initializer2#init(Object, Object)}.
	 * @return the value returned by <code>initializer</code>
	 * @throws Exception
	 *           an exception thrown by <code>initializer</code>.
	 */
	protected <K1, K2, V> V invokeInitializer2(Initializer2<K1, K2, V> initializer,
			K1 key1, K2 key2) throws Exception {
		return initializer.init(key1, key2);
	}

	/**
	 * Returns the {@link Initializer} ownKey attribute. If the initializer is
	 * not a {@link ExtendedInitializer} the {@link Initializer} {@link Class} is
	 * used.
	 * 
	 * @param initializer
	 *          the initializer to get ownKey from.
	 * @return the initializer ownKey, if any; the initializer {@link Class}
	 *         otherwise.
	 */
	private Object getInitializerOwnKey(Initializer<?> initializer) {
		// Initializers returning equal ownKeys share one cache slot and are invalidated together.
		if (initializer instanceof ExtendedInitializer) {
			ExtendedInitializer<?> extendedInitializer = (ExtendedInitializer<?>) initializer;
			return extendedInitializer.getOwnKey();
		}

		// Without a custom ownKey the initializer class is used, so all instances of one class
		// share cached values whatever their captured state.
		return Initializers.defaultGetOwnKey(initializer);
	}

	/**
	 * See {@link Cache#invalidate(Initializer)}.
	 */
	private void internalRemove(Initializer<?> initializer) {
		// Invalidation drops the whole ownKey entry, including every sub-map of primary keys
		// beneath it.
		internalRemoveInitializerOwnKey(getInitializerOwnKey(initializer));
	}

	/**
	 * See {@link Cache#invalidateInitializerOwnKey(Object)}.
	 */
	private void internalRemoveInitializerOwnKey(Object ownKey) {
		Preconditions.checkNotNull(ownKey);
		// One removal clears every value stored under this ownKey, whatever the key shape.
		doRemove(ownKey);
	}

	/**
	 * Extension point for subtypes.
	 * 
	 * <p>
	 * This method should return the previously cached value for the provided
	 * <code>ownKey</code>; if the value is not available, returning
	 * <code>null</code> triggers the value initialization.
	 * </p>
	 * 
	 * @param ownKey
	 *          the initializer ownKey.
	 * @return the cached value for the specified <code>ownKey</code>. <code>null</code>
	 *         can be used to trigger the initialization. A
	 *         {@link ExceptionHolder} can be used to always fail.
	 */
	@Nullable
	protected abstract Object doGet(Object ownKey);

	/**
	 * Extension point for subtypes.
	 * 
	 * <p>
	 * This method should insert the value in the cache (and possibly persist it,
	 * if an appropriate cache implementation is used).
	 * </p>
	 * 
	 * @param ownKey
	 *          the initializer ownKey.
	 * @param value
	 *          the cached value for the specified <code>ownKey</code>.
	 */
	protected abstract void doPut(Object ownKey, @Nullable Object value);

	/**
	 * Extension point for subtypes.
	 * 
	 * <p>
	 * This method should remove the value from the cache (and persistence
	 * layer, if used).
	 * </p>
	 * 
	 * @param ownKey
	 *          the initializer ownKey.
	 * @see Cache#invalidate(Initializer)
	 */
	protected abstract void doRemove(Object ownKey);

	/**
	 * Extension point for subtypes, creating an empty map for values stored by
	 * key.
	 */
	protected abstract <K> Map<K, Object> createSubMap();
	
	/**
	 * Extension point for subtypes.
	 * 
	 * <p>
	 * This method should return the previously cached value for the provided
	 * <code>key</code>; if the value is not available, returning
	 * <code>null</code> triggers the value initialization.
	 * </p>
	 * 
	 * @param key
	 *          the primary cache entry key supplied to
	 *          {@link Initializer1#init(Object)}.
	 * @return the cached value for the specified <code>key</code>. <code>null</code>
	 *         can be used to trigger the initialization. A
	 *         {@link ExceptionHolder} can be used to always fail.
	 */
	@Nullable
	protected abstract <K> Object doSubGet(Map<K, Object> map, K key);

	/**
	 * Extension point for subtypes.
	 * 
	 * <p>
	 * This method should insert the value in the cache (and possibly persist it,
	 * if an appropriate cache implementation is used).
	 * </p>
	 * 
	 * @param key
	 *          the primary cache entry key supplied to
	 *          {@link Initializer1#init(Object)}.
	 * @param value
	 *          the cached value for the specified <code>key</code>.
	 */
	protected abstract <K> void doSubPut(Map<K, Object> map, K key, @Nullable Object value);

	/**
	 * Extension point for subtypes.
	 * 
	 * <p>
	 * This method should remove the value from the cache (and persistence
	 * layer, if used).
	 * </p>
	 * 
	 * @param key
	 *          the primary cache entry key supplied to
	 *          {@link Initializer1#init(Object)}.
	 * @see Cache#invalidate(Initializer)
	 */
	protected abstract <K> void doSubRemove(Map<K, Object> map, K key);

}
