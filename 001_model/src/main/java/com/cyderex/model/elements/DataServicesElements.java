package com.cyderex.model.elements;

import com.cyderex.commons.dom4j.Elements;

/**
 * Static helpers for the "DataServices" container, which holds "ServiceClass" children.
 */
public class DataServicesElements extends MElements {


    DataServicesElements() {} 
    
    public static boolean is(org.dom4j.Element dataServices) {
        return "DataServices".equals(dataServices.getName());
    }
    
    public static void checkArgument(org.dom4j.Element dataServices) {
        doCheckArgument(is(dataServices), dataServices, "data services container");
    }
    
    public static Iterable<org.dom4j.Element> getServiceClasses(org.dom4j.Element dataServices) {
        checkArgument(dataServices);
        return Elements.elementIterable(dataServices, "ServiceClass");
    }
    
    /**
     * The domain model is assumed to be the direct parent of the container.
     */
    public static org.dom4j.Element getDomainModel(org.dom4j.Element dataServices) {
        checkArgument(dataServices);
        return dataServices.getParent();
    }
}
