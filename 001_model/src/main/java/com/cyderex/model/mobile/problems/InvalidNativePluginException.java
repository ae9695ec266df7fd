/*
 * Unchecked exception reporting an invalid native plugin; as a ProblemCue it offers its message
 * through that interface, and its four constructors mirror those of RuntimeException.
 */
package com.cyderex.model.mobile.problems;

import com.cyderex.model.problems.ProblemCue;

public class InvalidNativePluginException extends RuntimeException implements ProblemCue {

	private static final long serialVersionUID = 3359405971313990447L;

	public InvalidNativePluginException() {
	}

	public InvalidNativePluginException(final String message) {
		super(message);
	}

	public InvalidNativePluginException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public InvalidNativePluginException(final Throwable cause) {
		super(cause);
	}

}
