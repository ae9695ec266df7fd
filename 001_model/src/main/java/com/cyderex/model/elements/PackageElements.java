/*
 * Recognises Package elements by exact name, with checkArgument rejecting anything else via
 * IllegalArgumentException.
 */
package com.cyderex.model.elements;

import org.dom4j.Element;

public class PackageElements extends DomainClassContainerElements {
  PackageElements() {
  }
  
  public static boolean is(Element element) {
    return "Package".equals(element.getName());
  }
  
  public static void checkArgument(Element element) {
    doCheckArgument(is(element), element, "package");
  }
  
}
