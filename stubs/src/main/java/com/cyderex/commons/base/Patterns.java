/*
 * Stand-in for the maker's library com.cyderex.commons, which can't be had: written from the
 * project's callers, with only the members they call.
 */
package com.cyderex.commons.base;

import java.util.regex.Pattern;

/**
 * Regular expression helpers.
 */
public final class Patterns {

  private static final String IDENTIFIER_CHAR = "[A-Za-z0-9_$]";

  private Patterns() {
  }

  /**
   * A pattern that finds any of the candidates as a separate word, not inside a longer
   * identifier; the match itself is exactly the candidate. Matches nothing without candidates.
   */
  public static Pattern matchingSeparateWords(Iterable<String> candidates) {
    StringBuilder alternatives = new StringBuilder();
    for (String candidate : candidates) {
      alternatives.append(alternatives.length() == 0 ? "" : "|").append(Pattern.quote(candidate));
    }
    if (alternatives.length() == 0) {
      return Pattern.compile("(?!)");
    }
    return Pattern.compile("(?<!" + IDENTIFIER_CHAR + ")(?:" + alternatives + ")(?!"
        + IDENTIFIER_CHAR + ")");
  }
}
