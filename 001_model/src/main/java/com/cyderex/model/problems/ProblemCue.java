/*
 * Common type for problem reports; implementors supply only a message text.
 */
package com.cyderex.model.problems;

public interface ProblemCue {

	String getMessage();

}
