/*
 * Recognises ContextParameter elements by local name and lets callers assert that an element is
 * one.
 */
package com.cyderex.model.elements;

import org.dom4j.Element;

public class ContextParameterElements extends MElements {

    ContextParameterElements() {} 
    
    public static boolean is(Element element) {
        return "ContextParameter".equals(element.getName());
    }
    
    public static void checkArgument(Element element) {
        doCheckArgument(is(element), element, "context parameter");
    }
}
