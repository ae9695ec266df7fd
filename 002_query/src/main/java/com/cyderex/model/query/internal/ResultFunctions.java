/*
 * Holds stateless Guava functions that turn a raw query result into the Java type a caller
 * expects: the result unchanged, a boolean, a string, or a list of strings.
 */
package com.cyderex.model.query.internal;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * Custom functions that are used to convert a XML Query result to a Java
 * interface.
 */
public final class ResultFunctions {

	private ResultFunctions() {
	}

	/**
	 * <code>void</code> result function.
	 */
	public static final Function<Object, Object> VOID = new Function<Object, Object>() {
		@Override
		public Object apply(Object result) {
			return result;
		}
	};

	/**
	 * <code>Boolean</code> result function.
	 */
	public static final Function<Object, Boolean> BOOLEAN = new Function<Object, Boolean>() {
		@Override
		public Boolean apply(Object result) {
			// Compares by identity, so only the Boolean.TRUE instance yields true, while null or
			// any non-Boolean yields false.
			return result == Boolean.TRUE;
		}
	};

	/**
	 * <code>String</code> result function.
	 */
	public static final Function<Object, String> STRING = new Function<Object, String>() {
		@Override
		public String apply(Object result) {
			// Null becomes an empty string, never null.
			return (result == null) ? "" : result.toString();
		}
	};

	/**
	 * <code>List&lt;String&gt;</code> result function.
	 */
	public static final Function<Object, List<String>> LIST_OF_STRING = new Function<Object, List<String>>() {
		@Override
		public List<String> apply(Object result) {
			if (result == null) {
				// Null gives an immutable empty list, while other input gives a new mutable list.
				return ImmutableList.of();
			}
			List<String> strings = Lists.newArrayList();
			try {
				for (Object o : (Iterable<?>) result) {
					strings.add((String) o);
				}
				return strings;
			} catch (ClassCastException e) {
				// A result that is not Iterable, or an element such as an Integer, fails the cast
				// and is reported as an IllegalArgumentException; null elements pass the cast and
				// are kept.
				throw new IllegalArgumentException("Result must be a collection of strings");
			}
		}
	};
}
