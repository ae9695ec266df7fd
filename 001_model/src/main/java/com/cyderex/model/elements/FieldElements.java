/*
 * Recognises Field elements by local name, a narrower test than the GENERIC_FIELDS set checked by
 * its superclass.
 */
package com.cyderex.model.elements;

import org.dom4j.Element;

public class FieldElements extends GenericFieldElements {

    FieldElements() {} 
    
    public static boolean is(Element element) {
        return "Field".equals(element.getName());
    }
    
    public static void checkArgument(Element element) {
        doCheckArgument(is(element), element, "field");
    }

}
