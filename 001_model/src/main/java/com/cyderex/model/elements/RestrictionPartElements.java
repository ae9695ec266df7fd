/*
 * Recognises restriction part elements and navigates from one to its enclosing restriction and
 * service class. The service class lookup climbs the ancestor chain, and reaching the domain model
 * first is reported as a malformed model.
 */
package com.cyderex.model.elements;

import com.cyderex.model.internal.elements.ElementClasses;
import com.cyderex.model.problems.MalformedModelException;

import org.dom4j.Element;

public class RestrictionPartElements extends MElements {

    RestrictionPartElements() {
    }

    public static boolean is(Element restrictionPart) {
        return ElementClasses.RESTRICTION_PARTS.contains(restrictionPart.getName());
    }

    public static void checkArgument(Element restrictionPart) {
        doCheckArgument(is(restrictionPart), restrictionPart, "restriction part");
    }


    public static Element getRestriction(Element restrictionPart) {
        checkArgument(restrictionPart);

        return restrictionPart.getParent();
    }

    public static Element getServiceClass(Element restrictionPart) {
        checkArgument(restrictionPart);

        // The climb starts at the part itself. The first ServiceClass ancestor is returned, while
        // a DomainModel ancestor or the document root (a null parent) ends the search, which then
        // falls through to the exception.
        Element el = restrictionPart;
        while (el != null) {
            if (ServiceClassElements.is(el)) {
                return el;
            }
            if (DomainModelElements.is(el)) {
                break;
            }
            el = el.getParent();
        }

        throw new MalformedModelException(String.format("Restriction part is not located in a service class - %s",
                      restrictionPart));
    }

}
