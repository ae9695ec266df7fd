/*
 * Recognises master panels by whether the element name is in ElementClasses.MASTER_PANELS,
 * rejecting others with IllegalArgumentException.
 */
package com.cyderex.model.elements;

import com.cyderex.model.internal.elements.ElementClasses;

import org.dom4j.Element;

public class MasterPanelElements extends PanelElements {
  protected MasterPanelElements() {
  }
  
  public static boolean is(Element element) {
    return ElementClasses.MASTER_PANELS.contains(element.getName());
  }
  
  public static void checkArgument(Element element) {
    doCheckArgument(is(element), element, "master panel");
  }
}
