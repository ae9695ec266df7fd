package com.cyderex.model.elements;

/**
 * Static helpers for "ContextParameter" elements, matched by element name only.
 */
public class ContextParameterElements extends MElements {

    ContextParameterElements() {} 
    
    public static boolean is(org.dom4j.Element element) {
        return "ContextParameter".equals(element.getName());
    }
    
    public static void checkArgument(org.dom4j.Element element) {
        doCheckArgument(is(element), element, "context parameter");
    }
}
