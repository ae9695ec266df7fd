/*
 * Stand-in for the maker's library com.cyderex.commons, which can't be had: written from the
 * project's callers, with only the members they call.
 */
package com.cyderex.commons.transform;

/**
 * A failure while compiling or running a Groovy script or template.
 */
public class TransformException extends Exception {

  private static final long serialVersionUID = 1L;

  public TransformException(String message, Throwable cause) {
    super(message, cause);
  }
}
