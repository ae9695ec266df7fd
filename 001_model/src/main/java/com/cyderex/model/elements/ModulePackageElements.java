/*
 * Recognises ModulePackage elements by exact name, with checkArgument throwing
 * IllegalArgumentException for anything else.
 */
package com.cyderex.model.elements;

import org.dom4j.Element;

public class ModulePackageElements extends DefinitionContainerElements {
  ModulePackageElements() {
  }
  
  public static boolean is(Element element) {
    return "ModulePackage".equals(element.getName());
  }
  
  public static void checkArgument(Element element) {
    doCheckArgument(is(element), element, "module package");
  }
  
}
