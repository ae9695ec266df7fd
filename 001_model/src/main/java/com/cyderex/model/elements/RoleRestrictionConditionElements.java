/*
 * Recognises UserAssociationRoleRestrictionCondition elements. Static methods inherited from
 * RestrictionPartElements, such as getServiceClass, still run that class's own checkArgument,
 * because static calls inside it are not redirected to the methods hidden here.
 */
package com.cyderex.model.elements;

import org.dom4j.Element;

public class RoleRestrictionConditionElements extends RestrictionPartElements {

    RoleRestrictionConditionElements() {
    }

    public static boolean is(Element roleRestrCond) {
        return "UserAssociationRoleRestrictionCondition".equals(roleRestrCond.getName());
    }

    public static void checkArgument(Element roleRestrCond) {
        doCheckArgument(is(roleRestrCond), roleRestrCond, "user association role restriction condition");
    }

}
