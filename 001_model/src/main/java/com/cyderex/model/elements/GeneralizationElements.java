package com.cyderex.model.elements;

/**
 * A generalization sits inside its subclass and points to the superclass by id.
 */
public class GeneralizationElements extends DomainElements {

    GeneralizationElements() {} 
    
    public static boolean is(org.dom4j.Element element) {
        return "Generalization".equals(element.getName());
    }
    
    public static void checkArgument(org.dom4j.Element element) {
        doCheckArgument(is(element), element, "generalization");
    }
    
    public static org.dom4j.Element getSub(org.dom4j.Element gen) {
        checkArgument(gen);
        // The subclass is the element that contains the generalization.
        return gen.getParent();
    }
    
    public static org.dom4j.Element getSuper(org.dom4j.Element gen) {
        checkArgument(gen);
		// Resolves the superclass from the id held in "superClass".
		return getById(gen, "superClass");
    }

}
