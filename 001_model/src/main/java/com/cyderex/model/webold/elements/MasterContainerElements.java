/*
 * Static helpers that recognise MasterContainer elements by exact tag name and inherit the master
 * panel helpers.
 */
package com.cyderex.model.webold.elements;

import com.cyderex.model.elements.MasterPanelElements;

import org.dom4j.Element;

public class MasterContainerElements extends MasterPanelElements {
  MasterContainerElements() { }

  /**
   * Any other tag, including one that differs only in case, returns false.
   */
  public static boolean is(Element element) {
    return "MasterContainer".equals(element.getName());
  }

  public static void checkArgument(Element element) {
    doCheckArgument(is(element), element, "master container");
  }
}
