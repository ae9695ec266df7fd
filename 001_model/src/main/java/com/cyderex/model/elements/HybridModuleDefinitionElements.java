package com.cyderex.model.elements;

/**
 * Static helpers for "HybridModuleDefinition" elements, matched by exact element name.
 */
public class HybridModuleDefinitionElements extends MElements {

    HybridModuleDefinitionElements() {} 
    
    public static boolean is(org.dom4j.Element hybridModuleDef) {
        return "HybridModuleDefinition".equals(hybridModuleDef.getName());
    }
    
    public static void checkArgument(org.dom4j.Element hybridModuleDef) {
        doCheckArgument(is(hybridModuleDef), hybridModuleDef, "hybrid module definition");
    }
}
