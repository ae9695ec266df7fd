/*
 * Recognises ModuleView elements by exact name and maps a module view to its interaction model.
 */
package com.cyderex.model.elements;

import org.dom4j.Element;

public class ModuleViewElements extends DefinitionContainerElements {
  ModuleViewElements() {
  }
  
  public static boolean is(Element element) {
    return "ModuleView".equals(element.getName());
  }
  
  public static void checkArgument(Element element) {
    doCheckArgument(is(element), element, "module view");
  }
  
  /**
   * The interaction model is the view's direct parent; a view without a parent gives null.
   */
  public static Element getInteractionModel(Element moduleView) {
    checkArgument(moduleView);
    
    return moduleView.getParent();
  }
  
  
}
