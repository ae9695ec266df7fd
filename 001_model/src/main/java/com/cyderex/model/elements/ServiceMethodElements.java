/*
 * Recognises ServiceMethod elements, reads their method type and custom behaviour flag, and
 * navigates to the enclosing service role, the service class and an optional custom behaviour
 * action definition. The navigation relies on the nesting that ServiceClassElements and
 * ServiceRoleElements iterate: ServiceClass, then ServiceRole, then ServiceMethod.
 */
package com.cyderex.model.elements;

import com.google.common.base.Optional;
import com.cyderex.model.domain.ServiceMethodType;

import org.dom4j.Element;

public class ServiceMethodElements extends DomainServiceElements {

    ServiceMethodElements() {
    }

    public static boolean is(Element serviceMethod) {
        return "ServiceMethod".equals(serviceMethod.getName());
    }

    public static void checkArgument(Element serviceMethod) {
        doCheckArgument(is(serviceMethod), serviceMethod, "service method");
    }


    public static ServiceMethodType getType(Element serviceMethod) {
        checkArgument(serviceMethod);

        return ServiceMethodType.forAttributeValue(serviceMethod.attributeValue("method"));
    }

    public static boolean isCustomBehaviorDefined(Element serviceMethod) {
        checkArgument(serviceMethod);

        // Only the exact string "true" counts; a missing attribute, or any other spelling or
        // letter case, gives false.
        return "true".equals(serviceMethod.attributeValue("customBehaviour"));
    }

    public static Element getServiceClass(Element serviceMethod) {
        checkArgument(serviceMethod);

        // Neither parent is checked; the grandparent is assumed to be the service class.
        return serviceMethod.getParent().getParent();
    }

    public static Element getServiceRole(Element serviceMethod) {
        checkArgument(serviceMethod);

        return serviceMethod.getParent();
    }

    public static Optional<Element> getCustomBehaviorActionDefinition(Element serviceMethod) {
        checkArgument(serviceMethod);

        return getByIdOptional(serviceMethod, "definition");
    }

}
