package com.cyderex.model.query.layout.resources;

/**
 * Checked; reports a resource that cannot be found or ordered among the available ones.
 */
public class ResourceException extends Exception {

	private static final long serialVersionUID = -3265117624542304715L;

	/**
	 * Message only; this type takes no cause to chain.
	 */
	public ResourceException(final String message) {
		super(message);
	}

}
