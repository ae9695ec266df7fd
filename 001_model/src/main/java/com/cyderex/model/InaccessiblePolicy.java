/*
 * Three policies, each stored in a document as an attribute value. forAttributeValue maps the
 * value back through a map filled once in the static block.
 */
package com.cyderex.model;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

public enum InaccessiblePolicy {

  /**
   * SHOW is written as "always", not "show", so forAttributeValue("show") throws
   * IllegalArgumentException.
   */
  SHOW("always"),

  INACTIVATE("inactive"),

  HIDE("hide");

  private static final Map<String, InaccessiblePolicy> BY_ATTRIBUTE_VALUE;
  
  private final String attributeValue;

  private InaccessiblePolicy(String attributeValue) {
    this.attributeValue = attributeValue;
  }

  public String getAttributeValue() {
    return attributeValue;
  }

  /**
   * Null throws NullPointerException and an unknown value throws IllegalArgumentException; nothing
   * falls back to a default policy.
   */
  public static InaccessiblePolicy forAttributeValue(String attributeValue) {
    Preconditions.checkNotNull(attributeValue);
    final InaccessiblePolicy result = BY_ATTRIBUTE_VALUE.get(attributeValue);
    Preconditions.checkArgument(result != null, "Invalid inaccessible flow policy attribute value '%s'",
        attributeValue);
    return result;
  }

  static {
    final ImmutableMap.Builder<String, InaccessiblePolicy> byAttributeValue = ImmutableMap.builder();
    for (InaccessiblePolicy policy : values()) {
      byAttributeValue.put(policy.attributeValue, policy);
    }
    BY_ATTRIBUTE_VALUE = byAttributeValue.build();
  }

}
