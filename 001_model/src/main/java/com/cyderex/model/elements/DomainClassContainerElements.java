/*
 * Lists the Class and Package children of any element whose name is in the DOMAIN_CLASS_CONTAINERS
 * set. The methods are static, so a call made through a subclass such as DomainModelElements still
 * uses this class's checkArgument. That check tests the name set, not the subclass's own is.
 */
package com.cyderex.model.elements;

import com.cyderex.commons.dom4j.Elements;
import com.cyderex.model.internal.elements.ElementClasses;

import org.dom4j.Element;

public class DomainClassContainerElements extends DomainElements {

    DomainClassContainerElements() {} 
    
    public static boolean is(Element dclassContainer) {
		return ElementClasses.DOMAIN_CLASS_CONTAINERS
				.contains(dclassContainer.getName());
    }
    
    public static void checkArgument(Element dclassContainer) {
        doCheckArgument(is(dclassContainer), dclassContainer, "domain class container");
    }
    
    public static Iterable<Element> getDomainClasses(Element dclassContainer) {
        checkArgument(dclassContainer);
        return Elements.elementIterable(dclassContainer, "Class");
    }
    
    public static Iterable<Element> getPackages(Element dclassContainer) {
        checkArgument(dclassContainer);
        return Elements.elementIterable(dclassContainer, "Package");
    }

}
