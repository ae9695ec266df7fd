/*
 * Recognises panels by name, tells whether a panel sits directly in a top panel container, and
 * selects its boundary events, all or those with one element name.
 */
package com.cyderex.model.elements;

import com.google.common.base.Preconditions;
import com.cyderex.commons.dom4j.Elements;
import com.cyderex.model.internal.elements.ElementClasses;

import org.dom4j.Element;

public class PanelElements extends MElements {
  protected PanelElements() {
  }
  
  public static boolean is(Element element) {
    return ElementClasses.PANELS.contains(element.getName());
  }
  
  public static void checkArgument(Element element) {
    doCheckArgument(is(element), element, "panel");
  }
  
  /**
   * A panel named in ElementClasses.ROOTS has no meaningful parent and gives false; a detached
   * non-root panel throws IllegalStateException.
   */
  public static boolean isTop(Element panel) {
    checkArgument(panel);
    
    Element parent = doGetMeaningfulParent(panel);
    if( parent != null ) {
      return ElementClasses.TOP_PANEL_CONTAINERS.contains(parent.getName());
    }
    
    return false;
  }

  public static Iterable<Element> getBoundaryEvents(final Element panel) {
    checkArgument(panel);

    return Elements.selectElements(panel, "Events/*");
  }

  /**
   * eventType becomes the XPath step after Events/, so only event children with that element name
   * are selected.
   */
  public static Iterable<Element> getBoundaryEvents(final Element panel, String eventType) {
    checkArgument(panel);
    Preconditions.checkNotNull(eventType);

    return Elements.selectElements(panel, "Events/" + eventType);
  }

}
