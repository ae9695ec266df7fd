package com.cyderex.model.elements;

/**
 * Static helpers for "Field" elements.
 */
public class FieldElements extends GenericFieldElements {

    FieldElements() {} 
    
    public static boolean is(org.dom4j.Element element) {
        return "Field".equals(element.getName());
    }
    
    public static void checkArgument(org.dom4j.Element element) {
        doCheckArgument(is(element), element, "field");
    }

}
