/*
 * Stand-in for the maker's library com.cyderex.commons, which can't be had: written from the
 * project's callers, with only the members they call.
 */
package com.cyderex.commons.transform.groovy;

/**
 * The registry and class loader shared by default, so runners built without their own share
 * compiled classes.
 */
public final class GroovyHelper {

  public static final GroovyRegistry REGISTRY = new GroovyRegistry();
  public static final GroovyClassLoader2 CLASS_LOADER =
      new GroovyClassLoader2(GroovyHelper.class.getClassLoader());

  private GroovyHelper() {
  }
}
