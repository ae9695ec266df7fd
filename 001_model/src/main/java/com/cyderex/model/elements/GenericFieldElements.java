package com.cyderex.model.elements;

import com.cyderex.commons.dom4j.Elements;
import com.cyderex.model.internal.elements.ElementClasses;

/**
 * Generic fields are recognised by name through GENERIC_FIELDS.
 */
public class GenericFieldElements extends MElements {

    GenericFieldElements() {} 
    
    public static boolean is(org.dom4j.Element element) {
		return ElementClasses.GENERIC_FIELDS.contains(element.getName());
    }
    
    public static void checkArgument(org.dom4j.Element element) {
        doCheckArgument(is(element), element, "generic field");
    }

    public static Iterable<org.dom4j.Element> getValidationRules(
			org.dom4j.Element genericField) {
		checkArgument(genericField);
		// Returns every child of "VRules". The result is empty when there is no "VRules" child.
		return Elements.selectElements(genericField,
				"VRules/*");
    }

}
