/*
 * Lists the ServiceClass children of a DataServices element and returns the domain model that
 * encloses it.
 */
package com.cyderex.model.elements;

import com.cyderex.commons.dom4j.Elements;

import org.dom4j.Element;

public class DataServicesElements extends MElements {


    DataServicesElements() {} 
    
    public static boolean is(Element dataServices) {
        return "DataServices".equals(dataServices.getName());
    }
    
    public static void checkArgument(Element dataServices) {
        doCheckArgument(is(dataServices), dataServices, "data services container");
    }
    
    public static Iterable<Element> getServiceClasses(Element dataServices) {
        checkArgument(dataServices);
        return Elements.elementIterable(dataServices, "ServiceClass");
    }
    
    public static Element getDomainModel(Element dataServices) {
        checkArgument(dataServices);
        // Assumes DataServices sits directly under the domain model. The parent is returned as is,
        // and it is null for a detached element.
        return dataServices.getParent();
    }
}
