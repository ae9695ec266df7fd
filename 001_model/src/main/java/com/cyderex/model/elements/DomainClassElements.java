/*
 * Reads facts about a domain Class element from its own attributes and from its Attribute and
 * Generalization children, checking the element name first in each method.
 */
package com.cyderex.model.elements;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.cyderex.commons.dom4j.Elements;
import com.cyderex.model.domain.Duration;

import java.util.List;

import org.dom4j.Element;

public class DomainClassElements extends DomainElements {

    DomainClassElements() {} 
    
    public static boolean is(Element dclass) {
        return "Class".equals(dclass.getName());
    }
    
    public static void checkArgument(Element dclass) {
        doCheckArgument(is(dclass), dclass, "domain class");
    }

    /**
     * <code>true</code> if the class is derived by means of a query statement.
     * 
     * @param dclass a domain class
     * @return <code>true</code> if the domain class is derived
     */
    public static boolean isDerived(Element dclass) {
        checkArgument(dclass);
		// An absent derivationQuery and an empty one both mean the class is not derived.
		return !Strings.isNullOrEmpty(dclass.attributeValue("derivationQuery"));
    }

    public static Duration getDuration(Element dclass) {
        checkArgument(dclass);
        return Duration.forAttributeValue(dclass
                .attributeValue("duration"));
    }

    public static List<Element> getAttributes(Element dclass) {
        checkArgument(dclass);
        return Elements.elements(dclass, "Attribute");
    }

    public static List<Element> getKeyAttributes(Element dclass) {
        checkArgument(dclass);
        // Keeps only the Attribute children whose key attribute is exactly the string true, the
        // same test AttributeElements.isKey applies to one element. Values such as TRUE or 1 do
        // not count.
        return Elements.selectElements(dclass, "Attribute[@key = 'true']");
    }

    public static Optional<Element> getOutgoingGeneralization(Element dclass) {
        checkArgument(dclass);
        // Takes the first Generalization child, or absent when there is none. Any further
        // Generalization children are ignored.
        return Optional.fromNullable(dclass.element("Generalization"));
    }

}
