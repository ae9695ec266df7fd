/*
 * Navigates from a WebProject root element to its domain model, its interaction model and its
 * declared roles. Each missing part is handled differently: the domain model comes back as an
 * Optional, the WebModel child as a possibly null element, and the roles as an empty list when
 * there is no Roles container.
 */
package com.cyderex.model.elements;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.cyderex.commons.dom4j.Elements;

import org.dom4j.Element;

public class WebProjectElements extends MElements {

    WebProjectElements() {
    }

    public static boolean is(Element webProject) {
        return "WebProject".equals(webProject.getName());
    }

    public static void checkArgument(Element webProject) {
        doCheckArgument(is(webProject), webProject, "web project");
    }


    public static Optional<Element> getDomainModel(Element webProject) {
        checkArgument(webProject);

        // dom4j returns the first DomainModel child or null, and fromNullable turns null into an
        // absent Optional.
        return Optional.fromNullable(webProject.element("DomainModel"));
    }

    public static Element getInteractionModel(Element webProject) {
        checkArgument(webProject);

        return webProject.element("WebModel");
    }

    public static Iterable<Element> getRoles(Element webProject) {
        checkArgument(webProject);

        Element roles = webProject.element("Roles");
        // Without a Roles container an empty immutable list is returned, so callers can iterate
        // without a null check.
        return null != roles
                ? Elements.elementIterable(roles, "Role")
                : ImmutableList.<Element>of();
    }

}
