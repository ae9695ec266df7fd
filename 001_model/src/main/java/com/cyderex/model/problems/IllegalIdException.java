package com.cyderex.model.problems;

/**
 * Unchecked; reports an id that names no element as a ProblemCue.
 */
public class IllegalIdException extends IllegalArgumentException implements ProblemCue {

	private static final long serialVersionUID = 6093712846153048917L;

	/**
	 * Being an IllegalArgumentException, it is also caught by any handler for that type.
	 */
	public IllegalIdException(final String message) {
		super(message);
	}

}
