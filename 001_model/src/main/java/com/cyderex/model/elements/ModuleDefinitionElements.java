/*
 * Recognises module definitions by name against ElementClasses.MODULE_DEFINITIONS, the same set
 * getClosestModuleDefinition uses, and rejects others.
 */
package com.cyderex.model.elements;

import com.cyderex.model.internal.elements.ElementClasses;

import org.dom4j.Element;

public class ModuleDefinitionElements extends MElements {

  ModuleDefinitionElements() {
  }
  
  public static boolean is(Element element) {
    return ElementClasses.MODULE_DEFINITIONS.contains(element.getName());
  }
  
  public static void checkArgument(Element element) {
    doCheckArgument(is(element), element, "module definition");
  }

}
