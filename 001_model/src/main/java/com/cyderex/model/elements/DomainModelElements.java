package com.cyderex.model.elements;

import com.cyderex.commons.dom4j.Elements;

/**
 * Static helpers for the "DomainModel" root. Associations and subtypes are read from its direct
 * children.
 */
public class DomainModelElements extends DomainClassContainerElements {

    DomainModelElements() {} 
    
    public static boolean is(org.dom4j.Element domainModel) {
        return "DomainModel".equals(domainModel.getName());
    }
    
    public static void checkArgument(org.dom4j.Element domainModel) {
        doCheckArgument(is(domainModel), domainModel, "domain model");
    }
    
    public static Iterable<org.dom4j.Element> getAssociations(org.dom4j.Element domainModel) {
        checkArgument(domainModel);
        return Elements.elementIterable(domainModel, "Association");
    }
    
    public static Iterable<org.dom4j.Element> getSubTypes(org.dom4j.Element domainModel) {
        checkArgument(domainModel);
        return Elements.elementIterable(domainModel, "SubType");
    }
}
