/*
 * Identifies operations by position rather than by name: an element counts when its parent is
 * named Operations. A root gives false, and a detached non-root throws IllegalStateException.
 */
package com.cyderex.model.elements;

import org.dom4j.Element;

public class OperationElements extends ChainComponentElements {
  OperationElements() {
  }
  
  public static boolean is(Element element) {
    Element parent = doGetMeaningfulParent(element);
    if( parent != null ) {
      return "Operations".equals(parent.getName());
    }
    return false;
  }
  
  public static void checkArgument(Element element) {
    doCheckArgument(is(element), element, "operation");
  }
}
