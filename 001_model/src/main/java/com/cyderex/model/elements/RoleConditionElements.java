/*
 * Recognises AssociationRoleCondition elements and reads their predicate attribute as a
 * KeyPredicate; getPredicate guards its argument before parsing.
 */
package com.cyderex.model.elements;

import com.cyderex.model.domain.KeyPredicate;

import org.dom4j.Element;

public class RoleConditionElements extends ConditionalExpressionPartElements {

    RoleConditionElements() {
    }

    public static boolean is(Element roleCondition) {
        return "AssociationRoleCondition".equals(roleCondition.getName());
    }

    public static void checkArgument(Element roleCondition) {
        doCheckArgument(is(roleCondition), roleCondition, "association role condition");
    }


    public static KeyPredicate getPredicate(Element roleCondition) {
        checkArgument(roleCondition);

        // dom4j returns null for a missing predicate attribute, so KeyPredicate.forAttributeValue
        // receives either the raw string or null.
        return KeyPredicate.forAttributeValue(roleCondition.attributeValue("predicate"));
    }

}
