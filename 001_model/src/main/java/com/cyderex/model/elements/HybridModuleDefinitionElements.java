package com.cyderex.model.elements;

/**
 * Static helpers for "HybridModuleDefinition" elements, matched by exact element name.
 */
public class HybridModuleDefinitionElements extends MElements {

    HybridModuleDefinitionElements() {} 
    
    public static boolean is(org.dom4j.Element contentModuleDef) {
        return "HybridModuleDefinition".equals(contentModuleDef.getName());
    }
    
    public static void checkArgument(org.dom4j.Element contentModuleDef) {
        doCheckArgument(is(contentModuleDef), contentModuleDef, "hybrid module definition");
    }
}
