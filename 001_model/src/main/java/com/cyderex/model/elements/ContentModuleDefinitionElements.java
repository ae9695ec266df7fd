package com.cyderex.model.elements;

/**
 * Static helpers for "ContentModuleDefinition" elements. The definition container lists them by
 * the same name.
 */
public class ContentModuleDefinitionElements extends MElements {

    ContentModuleDefinitionElements() {} 
    
    public static boolean is(org.dom4j.Element contentModuleDef) {
        return "ContentModuleDefinition".equals(contentModuleDef.getName());
    }
    
    public static void checkArgument(org.dom4j.Element contentModuleDef) {
        doCheckArgument(is(contentModuleDef), contentModuleDef, "content module definition");
    }
}
