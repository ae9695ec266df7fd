package com.cyderex.model.query.cache;

import java.util.Collection;

import javax.annotation.Nullable;

/**
 * Cache supporting value invalidation.
 * 
 * <p>
 * The {@link Cache} can be used for storing one or multiple {@link Object}s.
 * If needed, values can be associated to a primary key (of any kind).
 * </p>
 * 
 * <p>
 * Values are initialized with an {@link Initializer}. Each initializer is
 * identified by an ownKey, returned by {@link ExtendedInitializer#getOwnKey()}
 * or defaulting to the initializer class, allowing to invalidate any value
 * owned by an initializer without knowing the primary keys associated.
 * </p>
 * 
 * @see Initializers
 */
public interface Cache {

	/**
	 * Returns controller object associated to this cache or <code>null</code>
	 * if none.
	 * 
	 * @return a controller object associated to this cache or <code>null</code>
	 *         if none is available.
	 */
	@Nullable
	Object getController();

	/**
	 * Retrieves the cached object for the specified initializer. If no object is
	 * found, the object is initialized and cached.
	 * 
	 * @param initializer
	 *          the initializer to use for value initialization, if needed.
	 */
	@Nullable
	<V> V get(Initializer0<V> initializer);

	/**
	 * Retrieves the cached object for the specified initializer and primary key.
	 * If no object is found, the object is initialized and cached.
	 * 
	 * @param key
	 *          the primary cache entry key supplied to
	 *          {@link Initializer1#init(Object)}.
	 * @param initializer
	 *          the initializer to use for value initialization, if needed.
	 */
	@Nullable
	<K, V> V get(K key, Initializer1<K, V> initializer);

	/**
	 * Retrieves the cached object for the specified initializer and primary key.
	 * If no object is found, the object is initialized and cached.
	 * 
	 * @param key1
	 *          the first part of the cache entry key supplied to
	 *          {@link Initializer2#init(Object, Object)}.
	 * @param key2
	 *          the second part of the cache entry key supplied to
	 *          {@link Initializer2#init(Object, Object)}.
	 * @param initializer
	 *          the initializer to use for value initialization, if needed.
	 */
	@Nullable
	<K1, K2, V> V get(K1 key1, K2 key2, Initializer2<K1, K2, V> initializer);

	/**
	 * Clear all the values associated with the initializer.
	 * 
	 * @param initializer
	 *          the value initializer.
	 * @see #invalidateInitializerOwnKey(Object)
	 */
	<V> void invalidate(Initializer<V> initializer);

	/**
	 * Clear all the values associated with a generic initializer
	 * ownKey. This method can be used to invalidate all the values
	 * associated with a ownKey shared by more initializers, without knowing
	 * all the initializers instances sharing the same ownKey.
	 * 
	 * @param initializerOwnKey
	 *          the ownKey of the initializer whose values should be
	 *          invalidated.
	 * @see Cache#invalidate(Initializer)
	 */
	<V> void invalidateInitializerOwnKey(Object initializerOwnKey);

	/**
	 * Base cache initializer.
	 * <P>
	 * Objects are stored in the cache under the ownKey of the
	 * {@link Initializer} that built them, optionally associated with a primary
	 * key.
	 * </p>
	 * 
	 * <p>
	 * The initializer ownKey is used to distinguish the "owner" of the value;
	 * several {@link ExtendedInitializer}s can share their owner by returning
	 * the same ownKey, so that invalidating that ownKey removes all the values
	 * built by any of them.
	 * </p>
	 * <p>
	 * If the initializer is not a {@link ExtendedInitializer}, its own class is
	 * used for the ownKey.
	 * </p>
	 * 
	 * @see Cache
	 * @see ExtendedInitializer
	 */
	public static interface Initializer<V> {}

	/**
	 * Initializer providing a custom ownKey.
	 * <P>
	 * Initializer ownKeys can be used to restrict the scope of an Initializer and
	 * to simplify cache value invalidation with minimal code.
	 * </p>
	 * 
	 * @param <V>
	 *          {@link Initializer} {@link Object} type.
	 */
	public static interface ExtendedInitializer<V> {

		/**
		 * Returns the initializer owner key.
		 * 
		 * <p>
		 * This key is used to "label" the initializer; in particular, the key can
		 * be used to invalidate all the previously cached values created with the
		 * {@link Initializer}. This method simplifies scope and invalidation of
		 * the obtained values.
		 * </p>
		 * 
		 * <p>
		 * Initializers returning equal ownKeys share the cached values.
		 * </p>
		 * 
		 * @return the initializer owner key.
		 */
		Object getOwnKey();
	}

	/**
	 * {@link Initializer} with no inputs; the value is identified only by the
	 * initializer ownKey.
	 * <p>
	 * For additional customization, custom ownKeys can be supplied via
	 * {@link ExtendedInitializer#getOwnKey()}.
	 * </p>
	 */
	public static interface Initializer0<V> extends Initializer<V> {

		/**
		 * Initialize the value for the {@link Initializer} ownKey.
		 * 
		 * @return the value to cache.
		 * @throws Exception
		 *           if the value cannot be built.
		 */
		@Nullable
		V init() throws Exception;
	}

	/**
	 * Initializer whose values are cached per primary key under the initializer ownKey.
	 */
	public static interface Initializer1<K, V> extends Initializer<V> {

		/**
		 * Initialize a value for the specified primary cache entry key.
		 * 
		 * @param key
		 *          the primary cache entry key.
		 * @return the value to cache.
		 * @throws Exception
		 *           if the value cannot be built.
		 */
		@Nullable
		V init(K key) throws Exception;
	}

	/**
	 * Extended {@link Initializer1} implementation returning a custom
	 * {@link ExtendedInitializer#getOwnKey()} value. See {@link Initializer} documentation for
	 * more details about ownKeys.
	 * 
	 * @param <K>
	 *          primary key type.
	 * @param <V>
	 *          {@link Initializer} {@link Object} type.
	 */
	public static interface ExtendedInitializer1<K, V> extends Initializer1<K, V>, ExtendedInitializer<V> {

		/**
		 * Returns all the keys related to the cached value, excluding the main
		 * key. When the initializer returns a value, it is cached with the
		 * main primary key and for each one of the secondary keys, optimizing
		 * further invocations.
		 * 
		 * @param value
		 *          the value returned by {@link Initializer1#init(Object)}.
		 */
		Collection<K> getRelatedKeys(@Nullable V value);
	}

	/**
	 * Initializer whose values are cached per pair of keys under the initializer ownKey.
	 */
	public static interface Initializer2<K1, K2, V> extends Initializer<V> {

		/**
		 * Initialize the value for the specified keys.
		 * 
		 * @param key1
		 *          the first part of the primary cache entry key.
		 * @param key2
		 *          the second part of the primary cache entry key.
		 * @return the value to cache.
		 * @throws Exception
		 *           if the value cannot be built.
		 */
		@Nullable
		V init(K1 key1, K2 key2) throws Exception;
	}

	/**
	 * Extended {@link Initializer2} implementation returning a custom
	 * {@link ExtendedInitializer#getOwnKey()} value. See {@link Initializer} documentation for
	 * more details about ownKeys.
	 * 
	 * @param <K1>
	 *          first primary key part type.
	 * @param <K2>
	 *          second primary key part type.
	 * @param <V>
	 *          {@link Initializer} {@link Object} type.
	 */
	public static interface ExtendedInitializer2<K1, K2, V> extends Initializer2<K1, K2, V>, ExtendedInitializer<V> {}
	
	/**
	 * Initializer0 that also supplies its own ownKey, so several no-input initializers can share
	 * or split one cached value.
	 */
	public static interface ExtendedInitializer0<V> extends Initializer0<V>, ExtendedInitializer<V> {}
}
