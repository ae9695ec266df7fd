/*
 * Unchecked exception marking a malformed model; it is a ProblemCue through the getMessage
 * inherited from Throwable, and its constructors delegate to RuntimeException.
 */
package com.cyderex.model.problems;

public class MalformedModelException extends RuntimeException implements ProblemCue {

	private static final long serialVersionUID = -8872420058368209739L;

	public MalformedModelException() {
	}

	public MalformedModelException(final String message) {
		super(message);
	}

	public MalformedModelException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public MalformedModelException(final Throwable cause) {
		super(cause);
	}

}
