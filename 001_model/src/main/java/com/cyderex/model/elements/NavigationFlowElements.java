/*
 * Recognises navigation flows and reads their two window flags; the name test uses the qualified
 * name, so a prefixed element does not match.
 */
package com.cyderex.model.elements;

import org.dom4j.Element;

public class NavigationFlowElements extends FlowElements {

  NavigationFlowElements() {
  }
  
  public static boolean is(Element element) {
    return "NavigationFlow".equals(element.getQualifiedName());
  }
  
  public static void checkArgument(Element element) {
    doCheckArgument(is(element), element, "navigation flow");
  }

  /**
   * Only the exact string "true" sets the flag; an absent attribute or any other text, such as
   * "TRUE", gives false.
   */
  public static boolean isAjaxOpenWindow(Element navFlow) {
    checkArgument(navFlow);
    
    return "true".equals(navFlow.attributeValue("ajaxOpenWindow"));
  }
  
  public static boolean isAjaxReplaceWindow(Element navFlow) {
    checkArgument(navFlow);
    
    return "true".equals(navFlow.attributeValue("ajaxReplaceWindow"));
  }
  
}
