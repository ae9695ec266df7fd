/*
 * Recognises ServiceRole elements and lists the ServiceMethod elements they contain. This is the
 * middle step between a service class and its methods, and it guards its argument first.
 */
package com.cyderex.model.elements;

import com.cyderex.commons.dom4j.Elements;

import org.dom4j.Element;

public class ServiceRoleElements extends DomainServiceElements {

    ServiceRoleElements() {
    }

    public static boolean is(Element serviceRole) {
        return "ServiceRole".equals(serviceRole.getName());
    }

    public static void checkArgument(Element serviceRole) {
        doCheckArgument(is(serviceRole), serviceRole, "service role");
    }


    public static Iterable<Element> getServiceMethods(Element serviceRole) {
        checkArgument(serviceRole);

        return Elements.elementIterable(serviceRole, "ServiceMethod");
    }


}
