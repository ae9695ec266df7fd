/*
 * Four flow kinds, each tied to the element name that marks it in a model document. forElementName
 * reverses that mapping through a map filled once in the static block.
 */
package com.cyderex.model;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

public enum FlowType {

  NAVIGATION("NavigationFlow"),

  DATA("DataFlow"),

  SUCCESS("SuccessFlow"),

  ERROR("ErrorFlow");

  /**
   * Every kind except DATA.
   */
  public static final FlowType[] NOT_DATA = { NAVIGATION, SUCCESS, ERROR };

  private static final Map<String, FlowType> BY_ELEMENT_NAME;

  private final String elementName;

  FlowType(String elementName) {
    assert elementName != null;
    this.elementName = elementName;
  }

  public String getElementName() {
    return elementName;
  }

  public static FlowType forElementName(String elementName) {
    Preconditions.checkNotNull(elementName);
    final FlowType result = BY_ELEMENT_NAME.get(elementName);
    // An unknown or differently cased name, such as "navigationflow", throws
    // IllegalArgumentException.
    Preconditions.checkArgument(result != null, "Invalid flow element name '%s'", elementName);
    return result;
  }

  static {
    // Enum constants are created before this block runs, so values() is complete here; a repeated
    // element name would make build() throw.
    final ImmutableMap.Builder<String, FlowType> byElementName = ImmutableMap.builder();
    for (FlowType type : values()) {
      byElementName.put(type.elementName, type);
    }
    BY_ELEMENT_NAME = byElementName.build();
  }

}
