/*
 * Classifies an event as a boundary event by its position in the tree rather than by its name.
 */
package com.cyderex.model.elements;

import com.cyderex.model.internal.elements.ElementClasses;

import org.dom4j.Element;

public class BoundaryEventElements extends EventElements {

    BoundaryEventElements() {} 
    
    public static boolean is(Element element) {
        Element parent = doGetMeaningfulParent(element);
		// This mirrors FloatingEventElements.is with the container test negated, so any element
		// whose meaningful parent is Events is either boundary or floating, never both.
		if (parent != null && "Events".equals(parent.getName())) {
			return !ElementClasses.FLOATING_EVENTS_BAG_CONTAINERS
					.contains(parent.getParent().getName());
        }
        return false;
    }
    
    public static void checkArgument(Element element) {
        doCheckArgument(is(element), element, "boundary event");
    }

}
