/*
 * Classifies an event as floating when its meaningful parent is Events and that Events element
 * sits inside one of the FLOATING_EVENTS_BAG_CONTAINERS. The same tree position under any other
 * container makes it a boundary event instead.
 */
package com.cyderex.model.elements;

import com.cyderex.model.internal.elements.ElementClasses;

import org.dom4j.Element;

public class FloatingEventElements extends EventElements {

    protected FloatingEventElements() {} 
    
    public static boolean is(Element element) {
        Element parent = doGetMeaningfulParent(element);
		if (parent != null && "Events".equals(parent.getName())) {
			return ElementClasses.FLOATING_EVENTS_BAG_CONTAINERS
					.contains(parent.getParent().getName());
        }
        return false;
    }
    
    public static void checkArgument(Element element) {
        doCheckArgument(is(element), element, "floating event");
    }

}
