/*
 * Unchecked exception signalling a missing server mapping; it implements ProblemCue, whose
 * getMessage is met by the one inherited from Throwable, and offers RuntimeException's four
 * constructor forms.
 */
package com.cyderex.model.mobile.problems;

import com.cyderex.model.problems.ProblemCue;

public class MissingServerMappingException extends RuntimeException implements ProblemCue {

	private static final long serialVersionUID = 3359405971313990447L;

	public MissingServerMappingException() {
	}

	public MissingServerMappingException(final String message) {
		super(message);
	}

	public MissingServerMappingException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public MissingServerMappingException(final Throwable cause) {
		super(cause);
	}

}
