/*
 * A Generalization element is nested in its subclass, so the sub is its parent, which matches
 * DomainClassElements.getOutgoingGeneralization. The superclass is found through getById with the
 * attribute name superClass.
 */
package com.cyderex.model.elements;

import org.dom4j.Element;

public class GeneralizationElements extends DomainElements {

    GeneralizationElements() {} 
    
    public static boolean is(Element element) {
        return "Generalization".equals(element.getName());
    }
    
    public static void checkArgument(Element element) {
        doCheckArgument(is(element), element, "generalization");
    }
    
    public static Element getSub(Element gen) {
        checkArgument(gen);
        return gen.getParent();
    }
    
    public static Element getSuper(Element gen) {
        checkArgument(gen);
		return getById(gen, "superClass");
    }

}
