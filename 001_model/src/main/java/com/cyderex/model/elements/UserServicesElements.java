/*
 * Recognises the UserServices container, lists the UserServiceOperation elements inside it, and
 * reaches the domain model it belongs to. Both navigations guard their argument first.
 */
package com.cyderex.model.elements;

import com.cyderex.commons.dom4j.Elements;

import org.dom4j.Element;

public class UserServicesElements extends MElements {

    UserServicesElements() {
    }

    public static boolean is(Element userServices) {
        return "UserServices".equals(userServices.getName());
    }

    public static void checkArgument(Element userServices) {
        doCheckArgument(is(userServices), userServices, "user services container");
    }


    public static Iterable<Element> getUserServiceOperations(Element userServices) {
        checkArgument(userServices);

        return Elements.elementIterable(userServices, "UserServiceOperation");
    }

    public static Element getDomainModel(Element userServices) {
        checkArgument(userServices);

        // The domain model is assumed to be the direct parent; the parent's name is not checked.
        return userServices.getParent();
    }

}
