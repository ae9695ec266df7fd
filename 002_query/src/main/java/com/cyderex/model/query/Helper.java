package com.cyderex.model.query;

import groovy.lang.Binding;

/**
 * A Groovy helper, which makes itself available in a <code>Binding</code> via
 * {@link #initializeBinding(Binding, Context)}.
 */
public interface Helper {

	/**
	 * Initializes this helper for the specified binding.
	 * @param binding the binding to initialize
	 * @param context the context
	 */
	void initializeBinding( Binding binding, Context context );
}
