/*
 * Stand-in for the maker's library com.cyderex.commons, which can't be had: written from the
 * project's callers, with only the members they call.
 */
package com.cyderex.commons.base;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import com.google.common.base.Splitter;
import com.google.common.collect.Ordering;

/**
 * A dotted numeric version such as {@code 1.10.2}. Components compare numerically and missing ones
 * count as zero, so {@code 1.0} equals {@code 1.0.0}.
 */
public final class Version implements Comparable<Version> {

  private static final Pattern FORMAT = Pattern.compile("\\d+(?:\\.\\d+)*");

  private final String text;
  private final List<BigInteger> components = new ArrayList<BigInteger>();

  private Version(String text) {
    this.text = text;
    for (String component : Splitter.on('.').split(text)) {
      components.add(new BigInteger(component));
    }
    // Trailing zeros do not change the version.
    while (components.size() > 1 && components.get(components.size() - 1).signum() == 0) {
      components.remove(components.size() - 1);
    }
  }

  /** Parses the version; IllegalArgumentException when the text is not one. */
  public static Version of(String text) {
    if (!FORMAT.matcher(text).matches()) {
      throw new IllegalArgumentException("Invalid version '" + text
          + "': expected dot-separated numbers such as 1.2.3");
    }
    return new Version(text);
  }

  @Override
  public int compareTo(Version other) {
    return Ordering.<BigInteger>natural().lexicographical().compare(components, other.components);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Version && compareTo((Version) o) == 0;
  }

  @Override
  public int hashCode() {
    return components.hashCode();
  }

  /** The text the version was parsed from. */
  @Override
  public String toString() {
    return text;
  }
}
