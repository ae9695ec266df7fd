/*
 * Stand-in for the maker's library com.cyderex.commons, which can't be had: written from the
 * project's callers, with only the members they call. It hands on to dom4j.
 */
package com.cyderex.commons.dom4j;

import org.dom4j.Element;

/**
 * More element helpers.
 */
public final class Elements2 {

  private Elements2() {
  }

  /** The whitespace-separated tokens of the attribute, in order; empty when it is missing. */
  public static TokenList attributeTokens(Element element, String attributeName) {
    return new TokenList(element.attributeValue(attributeName));
  }

  /** Whether the candidate lies inside the ancestor. */
  public static boolean contains(Element ancestor, Element candidate) {
    for (Element parent = candidate.getParent(); parent != null; parent = parent.getParent()) {
      if (parent == ancestor) {
        return true;
      }
    }
    return false;
  }
}
