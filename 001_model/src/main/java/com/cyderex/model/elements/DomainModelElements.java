/*
 * Recognises the DomainModel element by name and lists its Association and SubType children, in
 * addition to the class and package readers it inherits.
 */
package com.cyderex.model.elements;

import com.cyderex.commons.dom4j.Elements;

import org.dom4j.Element;

public class DomainModelElements extends DomainClassContainerElements {

    DomainModelElements() {} 
    
    public static boolean is(Element domainModel) {
        return "DomainModel".equals(domainModel.getName());
    }
    
    public static void checkArgument(Element domainModel) {
        doCheckArgument(is(domainModel), domainModel, "domain model");
    }
    
    public static Iterable<Element> getAssociations(Element domainModel) {
        checkArgument(domainModel);
        // These readers check for DomainModel itself. That is stricter than the container check
        // used by the inherited getDomainClasses and getPackages.
        return Elements.elementIterable(domainModel, "Association");
    }
    
    public static Iterable<Element> getSubTypes(Element domainModel) {
        checkArgument(domainModel);
        return Elements.elementIterable(domainModel, "SubType");
    }
}
