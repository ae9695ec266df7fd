package com.cyderex.model.query.cache;

import java.lang.reflect.Method;

/**
 * Helper class supporting {@link Cache} initializers.
 * 
 * @see Cache
 * @see Cache.Initializer
 */
public final class Initializers {
	
	/**
	 * Private constructor, avoiding instances.
	 */
	private Initializers() {}
	
	/**
	 * Returns the initializer's class.
	 * 
	 * @param initializer
	 *          generic initializer.
	 * @return the initializer's class, used as ownKey for initializers not
	 *         implementing {@link Cache.ExtendedInitializer}.
	 */
	public static Object defaultGetOwnKey(Cache.Initializer<?> initializer) {
		// Every instance of one initializer class yields the same key, so they share cached
		// entries.
		return initializer.getClass();
	}
	
	/**
	 * Returns a string describing an initializer class implementing
	 * {@link Cache.Initializer}, in the following format:
	 * <code>${enclosingClass}.${method}(${parameterTypes})$${id}</code>.
	 * The enclosing class simple name and the enclosing method name with its
	 * parameter type simple names are added only if present; the
	 * <code>${id}</code> is the hexadecimal identity hash code of the
	 * initializer class.
	 * 
	 * @param initializer
	 *          initializer instance.
	 * @return a description of the initializer.
	 */
	public static String defaultToString(Cache.Initializer<?> initializer) {
		StringBuilder s = new StringBuilder();
		Class<?> clazz = initializer.getClass();
		Class<?> enclosingClass = clazz.getEnclosingClass();
		Method enclosingMethod = clazz.getEnclosingMethod();
	
		// The hash identifies the class, not the instance, so all instances of one class print the
		// same suffix.
		int hashCode = System.identityHashCode(clazz);
		if (enclosingClass != null) {
			s.append(enclosingClass.getSimpleName());
		}
	
		if (enclosingMethod != null) {
			s.append(".");
	
			s.append(enclosingMethod.getName());
			s.append("(");
	
			// Parameter simple names are appended with no separator; a method taking String and
			// int prints (Stringint).
			for (Class<?> parameterClass : enclosingMethod.getParameterTypes()) {
				s.append(parameterClass.getSimpleName());
			}
			s.append(")");
		}
	
		s.append("$");
		s.append(Integer.toHexString(hashCode));
	
		return s.toString();
	}
}
