/*
 * Stand-in for the maker's library com.cyderex.commons, which can't be had: written from the
 * project's callers, with only the members they call.
 */
package com.cyderex.commons.dom4j;

import java.util.AbstractList;
import java.util.List;

import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.base.CharMatcher;

/**
 * An immutable list of the whitespace-separated tokens of an attribute value.
 */
public final class TokenList extends AbstractList<String> {

  private final List<String> tokens;

  TokenList(String text) {
    tokens = ImmutableList.copyOf(Splitter.on(CharMatcher.whitespace()).omitEmptyStrings()
        .split(Strings.nullToEmpty(text)));
  }

  @Override
  public String get(int index) {
    return tokens.get(index);
  }

  @Override
  public int size() {
    return tokens.size();
  }
}
