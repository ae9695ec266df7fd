/*
 * Recognises UserServiceOperation elements, reads their type attribute as a
 * UserServiceOperationType, and navigates to the enclosing UserServices container, whose own
 * helper lists these operations.
 */
package com.cyderex.model.elements;

import com.cyderex.model.domain.UserServiceOperationType;

import org.dom4j.Element;

public class UserServiceOperationElements extends MElements {

    UserServiceOperationElements() {
    }

    public static boolean is(Element userServiceOperation) {
        return "UserServiceOperation".equals(userServiceOperation.getName());
    }

    public static void checkArgument(Element userServiceOperation) {
        doCheckArgument(is(userServiceOperation), userServiceOperation, "user service operation");
    }


    public static UserServiceOperationType getType(Element userServiceOperation) {
        return UserServiceOperationType.forAttributeValue(userServiceOperation.attributeValue("type"));
    }

    public static Element getUserServices(Element userServiceOperation) {
        checkArgument(userServiceOperation);

        // The container is taken to be the direct parent, which matches how UserServicesElements
        // lists operations beneath it.
        return userServiceOperation.getParent();
    }

}
