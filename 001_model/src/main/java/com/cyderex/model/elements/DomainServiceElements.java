/*
 * Recognises domain service elements by looking up their local name in the DOMAIN_SERVICE_ELEMENTS
 * set, and lets callers assert that an element is one.
 */
package com.cyderex.model.elements;

import com.cyderex.model.internal.elements.ElementClasses;

import org.dom4j.Element;

public class DomainServiceElements extends MElements {

    DomainServiceElements() {} 
    
    public static boolean is(Element element) {
		return ElementClasses.DOMAIN_SERVICE_ELEMENTS
				.contains(element.getName());
    }
    
    public static void checkArgument(Element element) {
        doCheckArgument(is(element), element, "domain service element");
    }

}
