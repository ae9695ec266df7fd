package com.cyderex.model.layout.resources;

/**
 * The two possible extension point scopes.
 */
public enum Scope {
	/** Defines the server part of an extension point. */
	SERVER,

	/** Defines the client part of an extension point. */
	CLIENT
}
