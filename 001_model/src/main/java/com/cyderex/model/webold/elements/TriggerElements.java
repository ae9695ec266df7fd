/*
 * Static helpers that recognise Trigger elements, the children JobElements.getTriggers lists, by
 * exact, case-sensitive tag name.
 */
package com.cyderex.model.webold.elements;

import com.cyderex.model.elements.MElements;

import org.dom4j.Element;

public class TriggerElements extends MElements {
  TriggerElements() { }

  public static boolean is(Element element) {
    return "Trigger".equals(element.getName());
  }

  public static void checkArgument(Element element) {
    doCheckArgument(is(element), element, "trigger");
  }
}
