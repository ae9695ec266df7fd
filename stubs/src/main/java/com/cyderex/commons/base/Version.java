/*
 * Stand-in for the maker's library com.cyderex.commons, which can't be had: written from the
 * project's callers, with only the members they call.
 */
package com.cyderex.commons.base;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.common.base.Objects;
import com.google.common.base.Splitter;
import com.google.common.collect.Ordering;

/**
 * A dotted numeric version such as {@code 1.10.2}, optionally with a qualifier such as
 * {@code 1.0.0-dev}. Components compare numerically and missing ones count as zero, so
 * {@code 1.0} equals {@code 1.0.0}; a qualified version comes before the plain one.
 */
public final class Version implements Comparable<Version> {

  private static final Pattern FORMAT =
      Pattern.compile("(\\d+(?:\\.\\d+)*)(?:-([A-Za-z0-9][A-Za-z0-9._-]*))?");

  private final String text;
  private final List<BigInteger> components = new ArrayList<BigInteger>();
  private final String qualifier;

  private Version(String text, String numbers, String qualifier) {
    this.text = text;
    for (String component : Splitter.on('.').split(numbers)) {
      components.add(new BigInteger(component));
    }
    // Trailing zeros do not change the version.
    while (components.size() > 1 && components.get(components.size() - 1).signum() == 0) {
      components.remove(components.size() - 1);
    }
    this.qualifier = qualifier;
  }

  /** Parses the version; IllegalArgumentException when the text is not one. */
  public static Version of(String text) {
    Matcher m = FORMAT.matcher(text);
    if (!m.matches()) {
      throw new IllegalArgumentException("Invalid version '" + text
          + "': expected dot-separated numbers such as 1.2.3, optionally followed by -qualifier");
    }
    return new Version(text, m.group(1), m.group(2));
  }

  @Override
  public int compareTo(Version other) {
    int c = Ordering.<BigInteger>natural().lexicographical().compare(components, other.components);
    if (c != 0) {
      return c;
    }
    return Ordering.<String>natural().nullsLast().compare(qualifier, other.qualifier);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Version && compareTo((Version) o) == 0;
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(components, qualifier);
  }

  /** The text the version was parsed from. */
  @Override
  public String toString() {
    return text;
  }
}
