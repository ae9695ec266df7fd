/*
 * Decides whether an element is a panel component and exposes its boundary events. View components
 * and names in the built-in panel set qualify wherever they sit; names in the ambiguous set
 * qualify only under a panel.
 */
package com.cyderex.model.elements;

import com.cyderex.commons.dom4j.Elements;
import com.cyderex.model.internal.elements.ElementClasses;

import org.dom4j.Element;

public class PanelComponentElements extends IFComponentElements {
  PanelComponentElements() {
  }
  
  public static boolean is(Element element) {
    if( ViewComponentElements.is(element) || ElementClasses.BUILTIN_PANEL_COMPONENTS.contains(element.getName()) ) {
      return true;
    }
    
    // Ambiguous components count as panel components only when placed inside a panel
    if( ElementClasses.BUILTIN_AMBIGUOUS_COMPONENTS.contains(element.getName()) ) {
      Element parent = doGetMeaningfulParent(element);

      if( parent != null ) {
        return PanelElements.is(parent);
      }
    }
    
    return false;
  }
  
  public static void checkArgument(Element element) {
    doCheckArgument(is(element), element, "panel component");
  }
  
  /**
   * Built-in means the name is in either built-in set; the argument must first pass is, so an
   * ambiguous component placed outside a panel throws IllegalArgumentException instead of
   * returning.
   */
  public static boolean isBuiltin(Element panelComp) {
    checkArgument(panelComp);
    
    if( ElementClasses.BUILTIN_PANEL_COMPONENTS.contains(panelComp.getName()) || ElementClasses.BUILTIN_AMBIGUOUS_COMPONENTS.contains(panelComp.getName()) ) {
      return true;
    }
    
    return false;
  }

  /**
   * Boundary events are every child of the component's Events children.
   */
  public static Iterable<Element> getBoundaryEvents(final Element viewComp) {
    checkArgument(viewComp);

    return Elements.selectElements(viewComp, "Events/*");
  }

}
