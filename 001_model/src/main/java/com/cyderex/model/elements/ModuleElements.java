/*
 * Recognises Module elements by exact name; checkArgument throws IllegalArgumentException labelled
 * "module" otherwise.
 */
package com.cyderex.model.elements;

import org.dom4j.Element;

public class ModuleElements extends ChainComponentElements {

  ModuleElements() {
  }
  
  public static boolean is(Element element) {
    return "Module".equals(element.getName());
  }
  
  public static void checkArgument(Element element) {
    doCheckArgument(is(element), element, "module");
  }

}
