/*
 * Static helpers that recognise Job elements by their exact tag name and list their Trigger
 * children.
 */
package com.cyderex.model.webold.elements;

import com.cyderex.commons.dom4j.Elements;
import com.cyderex.model.elements.MElements;

import org.dom4j.Element;

public class JobElements extends MElements {
  JobElements() { }

  /**
   * The name comparison is case-sensitive, and a null element throws NullPointerException from
   * getName.
   */
  public static boolean is(Element element) {
    return "Job".equals(element.getName());
  }

  public static void checkArgument(Element element) {
    doCheckArgument(is(element), element, "job");
  }

  public static Iterable<Element> getTriggers(Element job) {
    // Validates the argument as a Job before its children are read.
    checkArgument(job);
    return Elements.elements(job, "Trigger");
  }
}
