/*
 * Stand-in for the maker's library com.cyderex.commons, which can't be had: written from the
 * project's callers, with only the members they call.
 */
package com.cyderex.commons.transform.groovy;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * A cache of compiled scripts and templates, keyed by class loader and source text.
 */
public class GroovyRegistry {

  private final ConcurrentMap<Object, Object> compiled = new ConcurrentHashMap<Object, Object>();

  Object get(Object key) {
    return compiled.get(key);
  }

  void put(Object key, Object value) {
    compiled.putIfAbsent(key, value);
  }
}
