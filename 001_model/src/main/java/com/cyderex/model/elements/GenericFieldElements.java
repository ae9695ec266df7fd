/*
 * Recognises generic fields by name from the GENERIC_FIELDS set and reads their validation rules.
 */
package com.cyderex.model.elements;

import com.cyderex.commons.dom4j.Elements;
import com.cyderex.model.internal.elements.ElementClasses;

import org.dom4j.Element;

public class GenericFieldElements extends MElements {

    GenericFieldElements() {} 
    
    public static boolean is(Element element) {
		return ElementClasses.GENERIC_FIELDS.contains(element.getName());
    }
    
    public static void checkArgument(Element element) {
        doCheckArgument(is(element), element, "generic field");
    }

    public static Iterable<Element> getValidationRules(
			Element genericField) {
		checkArgument(genericField);
		return Elements.selectElements(genericField,
				"VRules/*");
    }

}
