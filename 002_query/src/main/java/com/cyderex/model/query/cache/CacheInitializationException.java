package com.cyderex.model.query.cache;

/**
 * Exception thrown by a {@link Cache} implementation when an error occurs
 * executing its associated {@link Cache.Initializer0}, {@link Cache.Initializer1}
 * or {@link Cache.Initializer2}. 
 */
public class CacheInitializationException extends RuntimeException {

	/**
	 * Fixed serial version so serialized instances stay compatible across builds.
	 */
	private static final long serialVersionUID = -7169722596374824358L;

	/**
	 * Creates an exception with the specified message and cause.
	 * 
	 * @param msg
	 *          the exception error message.
	 * @param e
	 *          the cause of the exception.
	 */
	public CacheInitializationException(String msg, Throwable e) {
		// The cause keeps the original exception thrown by the initializer.
		super(msg, e);
	}
}
