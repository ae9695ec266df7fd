/*
 * Unchecked exception for an invalid component definition; as a ProblemCue its inherited Throwable
 * message serves the interface, and each constructor passes straight to RuntimeException.
 */
package com.cyderex.model.problems;

public class InvalidComponentDefinitionException extends RuntimeException implements ProblemCue {

	private static final long serialVersionUID = 2453734581426603370L;

	public InvalidComponentDefinitionException() {
	}

	public InvalidComponentDefinitionException(final String message) {
		super(message);
	}

	public InvalidComponentDefinitionException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public InvalidComponentDefinitionException(final Throwable cause) {
		super(cause);
	}

}
