/*
 * Reads an Association element. Its two roles are fixed child elements, while the source and
 * target classes are looked up through getById with the attribute names sourceClass and
 * targetClass. isDerived combines both roles. The helpers keep no state, so they may be called in
 * any order.
 */
package com.cyderex.model.elements;

import com.google.common.base.Strings;

import org.dom4j.Element;

public class AssociationElements extends DomainElements {

    AssociationElements() {} 
    
    public static boolean is(Element assoc) {
        return "Association".equals(assoc.getName());
    }
    
    public static void checkArgument(Element assoc) {
        doCheckArgument(is(assoc), assoc, "association");
    }

    /**
     * <code>true</code> if the association is
     * derived by means of a query statement.
     */
    public static boolean isDerived(Element assoc) {
        checkArgument(assoc);
        Element directRole = getDirectRole(assoc);
        Element inverseRole = getInverseRole(assoc);
        // Either role is enough. A role with an empty derivationQuery counts as not set, and one
        // non-empty query on either side makes the whole association derived.
        return !Strings.isNullOrEmpty(directRole.attributeValue("derivationQuery")) || 
               !Strings.isNullOrEmpty(inverseRole.attributeValue("derivationQuery"));
    }
    
    public static Element getDirectRole(Element assoc) {
        checkArgument(assoc);
        return assoc.element("AssociationRole1");
    }
    
    public static Element getInverseRole(Element assoc) {
        checkArgument(assoc);
        return assoc.element("AssociationRole2");
    }
    
    public static Element getSource(Element assoc) {
        checkArgument(assoc);
        return getById(assoc, "sourceClass");
    }
    
    public static Element getTarget(Element assoc) {
        checkArgument(assoc);
        return getById(assoc, "targetClass");
    }
}
