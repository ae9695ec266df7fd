/*
 * Static helpers that recognise SiteView elements by exact tag name and inherit the primary view
 * helpers.
 */
package com.cyderex.model.webold.elements;

import com.cyderex.model.elements.PrimaryViewElements;

import org.dom4j.Element;

public class SiteViewElements extends PrimaryViewElements {
  SiteViewElements() { }

  /**
   * Case-sensitive; a null element throws from getName.
   */
  public static boolean is(Element element) {
    return "SiteView".equals(element.getName());
  }

  public static void checkArgument(Element element) {
    doCheckArgument(is(element), element, "site view");
  }
}
