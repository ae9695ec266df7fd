/*
 * Identifies validation rules by their position rather than their own name: an element is a rule
 * when the parent returned by doGetMeaningfulParent is named VRules. The rule's own tag name then
 * serves as its type.
 */
package com.cyderex.model.elements;

import org.dom4j.Element;

public class ValidationRuleElements extends MElements {

    ValidationRuleElements() {
    }

    public static boolean is(Element vrule) {
        Element parent = doGetMeaningfulParent(vrule);
        if (null != parent) {
            return "VRules".equals(parent.getName());
        }
        return false;
    }

    public static void checkArgument(Element vrule) {
        doCheckArgument(is(vrule), vrule, "validation rule");
    }


    public static String getType(Element vrule) {
        checkArgument(vrule);

        return vrule.getName();
    }

}
