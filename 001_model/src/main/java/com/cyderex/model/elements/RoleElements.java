/*
 * Recognises association role elements and answers questions about them: which end of the
 * association they are, whether they are derived, and their maximum cardinality. Direction is
 * decided by the exact tag name, while derivation is read from the parent association element.
 * Every query guards its argument first.
 */
package com.cyderex.model.elements;

import com.cyderex.model.domain.Cardinality;
import com.cyderex.model.internal.elements.ElementClasses;

import org.dom4j.Element;

public class RoleElements extends DomainElements {

    RoleElements() {
    }

    public static boolean is(Element role) {
        return ElementClasses.ASSOCIATION_ROLES.contains(role.getName());
    }

    public static void checkArgument(Element role) {
        doCheckArgument(is(role), role, "association role");
    }


    public static boolean isDirect(Element role) {
        checkArgument(role);

        return "AssociationRole1".equals(role.getName());
    }

    public static boolean isInverse(Element role) {
        checkArgument(role);

        return "AssociationRole2".equals(role.getName());
    }

    /**
     * A role has no derived flag of its own; the answer comes from AssociationElements.isDerived
     * applied to the parent association.
     */
    public static boolean isDerived(Element role) {
        checkArgument(role);

        return AssociationElements.isDerived(getAssociation(role));
    }

    public static Cardinality getMaxCardinality(Element role) {
        checkArgument(role);

        return Cardinality.forAttributeValue(role.attributeValue("maxCard"));
    }

    public static Element getAssociation(Element role) {
        checkArgument(role);

        return role.getParent();
    }

}
