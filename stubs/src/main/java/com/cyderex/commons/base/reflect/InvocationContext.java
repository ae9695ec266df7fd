/*
 * Stand-in for the maker's library com.cyderex.commons, which can't be had: written from the
 * project's callers, with only the members they call.
 */
package com.cyderex.commons.base.reflect;

import java.lang.reflect.Method;

import javax.annotation.Nullable;

/**
 * The reflective call during which a value is converted.
 */
public final class InvocationContext {

  private final Method method;
  @Nullable private final Object target;
  private final Object[] arguments;

  public InvocationContext(Method method, @Nullable Object target, Object[] arguments) {
    this.method = method;
    this.target = target;
    this.arguments = arguments.clone();
  }

  public Method getMethod() {
    return method;
  }

  /** The object called, or null for a static method. */
  @Nullable
  public Object getTarget() {
    return target;
  }

  /** The arguments as the caller gave them. */
  public Object[] getArguments() {
    return arguments.clone();
  }
}
