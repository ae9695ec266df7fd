package com.cyderex.model.elements;

/**
 * Static helpers for "Field" elements.
 */
public class FieldElements extends GenericFieldElements {

    FieldElements() {} 
    
    public static boolean is(org.dom4j.Element element) {
        // Uses String.contains, so any name that is a substring of "Field" also matches. The empty
        // name is one example.
        return "Field".contains(element.getName());
    }
    
    public static void checkArgument(org.dom4j.Element element) {
        doCheckArgument(is(element), element, "field");
    }

}
