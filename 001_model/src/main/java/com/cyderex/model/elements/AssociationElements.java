package com.cyderex.model.elements;

import com.google.common.base.Strings;

/**
 * Static helpers for "Association" elements. The two roles are the "AssociationRole1" and
 * "AssociationRole2" children.
 */
public class AssociationElements extends DomainElements {

    AssociationElements() {} 
    
    public static boolean is(org.dom4j.Element assoc) {
        return "Association".equals(assoc.getName());
    }
    
    public static void checkArgument(org.dom4j.Element assoc) {
        doCheckArgument(is(assoc), assoc, "association");
    }

    /**
     * <code>true</code> if the association is
     * derived by means of a query statement.
     */
    public static boolean isDerived(org.dom4j.Element assoc) {
        // A null or empty derivationQuery on either role makes that role count as not derived.
        // Both roles are dereferenced without a check, so a missing role child fails here.
        checkArgument(assoc);
        org.dom4j.Element directRole = getDirectRole(assoc);
        org.dom4j.Element inverseRole = getInverseRole(assoc);
        return !Strings.isNullOrEmpty(directRole.attributeValue("derivationQuery")) || 
               !Strings.isNullOrEmpty(inverseRole.attributeValue("derivationQuery"));
    }
    
    /**
     * Returns null when there is no "AssociationRole1" child.
     */
    public static org.dom4j.Element getDirectRole(org.dom4j.Element assoc) {
        checkArgument(assoc);
        return assoc.element("AssociationRole1");
    }
    
    public static org.dom4j.Element getInverseRole(org.dom4j.Element assoc) {
        checkArgument(assoc);
        return assoc.element("AssociationRole2");
    }
    
    /**
     * Resolves the element whose id is held in the "sourceClass" attribute.
     */
    public static org.dom4j.Element getSource(org.dom4j.Element assoc) {
        checkArgument(assoc);
        return getById(assoc, "sourceClass");
    }
    
    /**
     * Resolves the element whose id is held in the "targetClass" attribute.
     */
    public static org.dom4j.Element getTarget(org.dom4j.Element assoc) {
        checkArgument(assoc);
        return getById(assoc, "targetClass");
    }
}
