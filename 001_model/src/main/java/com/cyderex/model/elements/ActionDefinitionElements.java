/*
 * Recognises ActionDefinition elements by their local name and lets callers assert that an element
 * is one, under the label "action definition".
 */
package com.cyderex.model.elements;

import org.dom4j.Element;

public class ActionDefinitionElements extends MElements {

    ActionDefinitionElements() {} 
    
    public static boolean is(Element element) {
        return "ActionDefinition".equals(element.getName());
    }
    
    public static void checkArgument(Element element) {
        doCheckArgument(is(element), element, "action definition");
    }

}
