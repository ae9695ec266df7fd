/*
 * Identifies view components by their position: an element qualifies when the parent found by
 * doGetMeaningfulParent is named ViewComponents. A null parent means it does not qualify.
 */
package com.cyderex.model.elements;

import org.dom4j.Element;

public class ViewComponentElements extends PanelComponentElements {

    ViewComponentElements() {
    }

    public static boolean is(Element viewComponent) {
        Element parent = doGetMeaningfulParent(viewComponent);
        if (null != parent) {
            return "ViewComponents".equals(parent.getName());
        }
        return false;
    }

    public static void checkArgument(Element viewComponent) {
        doCheckArgument(is(viewComponent), viewComponent, "view component");
    }


}
