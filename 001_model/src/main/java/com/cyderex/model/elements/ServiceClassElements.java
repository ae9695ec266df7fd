/*
 * Recognises ServiceClass elements and navigates from one to the ServiceRole elements it contains
 * and to the domain class it refers to. Both navigations guard their argument first.
 */
package com.cyderex.model.elements;

import com.cyderex.commons.dom4j.Elements;

import org.dom4j.Element;

public class ServiceClassElements extends DomainServiceElements {

    ServiceClassElements() {
    }

    public static boolean is(Element serviceClass) {
        return "ServiceClass".equals(serviceClass.getName());
    }

    public static void checkArgument(Element serviceClass) {
        doCheckArgument(is(serviceClass), serviceClass, "service class");
    }


    public static Iterable<Element> getServiceRoles(Element serviceClass) {
        checkArgument(serviceClass);

        return Elements.elementIterable(serviceClass, "ServiceRole");
    }

    public static Element getDomainClass(Element serviceClass) {
        checkArgument(serviceClass);

        // The domain class is looked up through the inherited getById with the key "class", so its
        // result depends on that lookup rather than on tree position.
        return getById(serviceClass, "class");
    }

}
