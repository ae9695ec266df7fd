/*
 * Recognises ContentModuleDefinition elements by local name and lets callers assert that an
 * element is one, under the label "content module definition".
 */
package com.cyderex.model.elements;

import org.dom4j.Element;

public class ContentModuleDefinitionElements extends MElements {

    ContentModuleDefinitionElements() {} 
    
    public static boolean is(Element contentModuleDef) {
        return "ContentModuleDefinition".equals(contentModuleDef.getName());
    }
    
    public static void checkArgument(Element contentModuleDef) {
        doCheckArgument(is(contentModuleDef), contentModuleDef, "content module definition");
    }
}
