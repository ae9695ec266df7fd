/*
 * Recognises primary panel elements by looking up their tag name in ElementClasses.PRIMARY_PANELS.
 * The protected constructor lets subclasses in any package extend the class, while callers use
 * only its static methods.
 */
package com.cyderex.model.elements;

import com.cyderex.model.internal.elements.ElementClasses;

import org.dom4j.Element;

public class PrimaryPanelElements
extends PanelElements {

    protected PrimaryPanelElements() {
    }

    public static boolean is(Element primaryPanel) {
        return ElementClasses.PRIMARY_PANELS.contains(primaryPanel.getName());
    }

    public static void checkArgument(Element primaryPanel) {
        doCheckArgument(is(primaryPanel), primaryPanel, "primary panel");
    }
}
