/*
 * Stand-in for the maker's library com.cyderex.commons, which can't be had: written from the
 * project's callers, with only the members they call.
 */
package com.cyderex.commons.lang;

import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableSet;

/**
 * Turns arbitrary names into valid Java identifiers. Characters that cannot be in an identifier
 * split words, which are joined in camel case; a leading digit gets a '_' before it and a
 * keyword a '_' after it. Valid names of the right case pass unchanged.
 */
public final class ClassHelper {

  private static final CharMatcher NOT_IDENTIFIER_PART = new CharMatcher() {
    @Override
    public boolean matches(char c) {
      return !Character.isJavaIdentifierPart(c) || Character.isIdentifierIgnorable(c);
    }
  };

  private static final Set<String> KEYWORDS = ImmutableSet.copyOf(Splitter.on(' ').split(
      "abstract assert boolean break byte case catch char class const continue default do "
      + "double else enum extends final finally float for goto if implements import instanceof "
      + "int interface long native new package private protected public return short static "
      + "strictfp super switch synchronized this throw throws transient try void volatile while "
      + "true false null _"));

  private ClassHelper() {
  }

  /** An UpperCamelCase class name: "order item" gives "OrderItem". */
  public static String toValidClassName(String name) {
    return identifier(StringUtils.capitalize(camelCase(name)));
  }

  /** A lowerCamelCase field name: "Order item" gives "orderItem". */
  public static String toValidFieldName(String name) {
    return identifier(StringUtils.uncapitalize(camelCase(name)));
  }

  /** A lower-case package name segment: "My Package" gives "mypackage". */
  public static String toValidPackageName(String name) {
    return identifier(camelCase(name).toLowerCase());
  }

  private static String camelCase(String name) {
    List<String> words = Splitter.on(NOT_IDENTIFIER_PART).omitEmptyStrings().splitToList(name);
    StringBuilder result = new StringBuilder();
    for (String word : words) {
      result.append(result.length() == 0 ? word : StringUtils.capitalize(word));
    }
    return result.toString();
  }

  private static String identifier(String name) {
    if (name.isEmpty() || !Character.isJavaIdentifierStart(name.charAt(0))) {
      name = "_" + name;
    }
    return KEYWORDS.contains(name) ? name + "_" : name;
  }
}
