/*
 * Static checks that treat every non-null dom4j element as a new web element, without testing its
 * name or content.
 */
package com.cyderex.model.webnew.elements;

import com.google.common.base.Preconditions;
import com.cyderex.model.web.elements.WebElements;

import org.dom4j.Element;

public class NewWebElements extends WebElements {
  NewWebElements() { }

  /**
   * A null element makes Guava's checkNotNull throw NullPointerException.
   */
  public static boolean is(Element element) {
    Preconditions.checkNotNull(element);
    return true;
  }

  public static void checkArgument(Element element) {
    doCheckArgument(is(element), element, "new web");
  }
}
