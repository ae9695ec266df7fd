/*
 * Recognises OutputPort elements by exact name, with checkArgument rejecting anything else via
 * IllegalArgumentException.
 */
package com.cyderex.model.elements;

import org.dom4j.Element;

public class OutputPortElements extends PortElements {

  OutputPortElements() {
  }
  
  public static boolean is(Element element) {
    return "OutputPort".equals(element.getName());
  }
  
  public static void checkArgument(Element element) {
    doCheckArgument(is(element), element, "output port");
  }

}
