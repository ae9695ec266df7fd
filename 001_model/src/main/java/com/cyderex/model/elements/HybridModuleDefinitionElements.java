/*
 * Recognises HybridModuleDefinition elements by local name and lets callers assert that an element
 * is one, under the label "hybrid module definition".
 */
package com.cyderex.model.elements;

import org.dom4j.Element;

public class HybridModuleDefinitionElements extends MElements {

    HybridModuleDefinitionElements() {} 
    
    public static boolean is(Element hybridModuleDef) {
        return "HybridModuleDefinition".equals(hybridModuleDef.getName());
    }
    
    public static void checkArgument(Element hybridModuleDef) {
        doCheckArgument(is(hybridModuleDef), hybridModuleDef, "hybrid module definition");
    }
}
