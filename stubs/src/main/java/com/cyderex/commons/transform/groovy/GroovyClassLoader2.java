/*
 * Stand-in for the maker's library com.cyderex.commons, which can't be had: written from the
 * project's callers, with only the members they call. It hands on to Groovy.
 */
package com.cyderex.commons.transform.groovy;

import groovy.lang.GroovyClassLoader;

/**
 * The class loader that compiles scripts and templates.
 */
public class GroovyClassLoader2 extends GroovyClassLoader {

  public GroovyClassLoader2(ClassLoader parent) {
    super(parent);
  }
}
