/*
 * Recognises primary view elements by looking up their tag name in ElementClasses.PRIMARY_VIEWS,
 * and offers a guard built on that check; the protected constructor allows subclassing from other
 * packages.
 */
package com.cyderex.model.elements;

import com.cyderex.model.internal.elements.ElementClasses;

import org.dom4j.Element;

public class PrimaryViewElements
extends MElements {

    protected PrimaryViewElements() {
    }

    public static boolean is(Element primaryView) {
        return ElementClasses.PRIMARY_VIEWS.contains(primaryView.getName());
    }

    public static void checkArgument(Element primaryView) {
        doCheckArgument(is(primaryView), primaryView, "primary view");
    }
}
