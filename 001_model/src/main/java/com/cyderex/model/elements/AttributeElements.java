package com.cyderex.model.elements;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.cyderex.model.domain.DataType;
import com.cyderex.model.domain.SpecialBehavior;

import org.dom4j.Element;

/**
 * Static helpers for "Attribute" elements in the domain model.
 */
public class AttributeElements extends DomainElements {

    AttributeElements() {} 
    
    public static boolean is(Element attr) {
        return "Attribute".equals(attr.getName());
    }
    
    public static void checkArgument(Element attr) {
        doCheckArgument(is(attr), attr, "attribute");
    }
    
    /**
     * <code>true</code> if the attribute is part of the domain class key.
     *  
     * @param attr an attribute element
     * @return <code>true</code> if the attribute is part of the domain class key.
     */
    public static boolean isKey(Element attr) {
        checkArgument(attr);
		// Only the exact string "true" counts. An absent value, "TRUE" or "1" all yield false.
		return "true".equals(attr.attributeValue("key"));
    }
    
    /**
     * <code>true</code> if the attribute is a synthetic attribute; that is, an
     * attribute which represents the owner class in the roleless OR 
     * representation.
     * 
     * @param attr an attribute element
     * @return <code>true</code> if the attribute is a synthetic attribute
     */
    public static boolean isSynthetic(Element attr) {
        checkArgument(attr);
		// A synthetic attribute names its owner in the "ownerId" attribute.
		return attr.attributeValue("ownerId") != null;
    }

    /**
     * <code>true</code> if the attribute is derived by means of a query statement.
     * 
     * @param attr an attribute element
     * @return <code>true</code> if the attribute is derived
     */
    public static boolean isDerived(Element attr) {
        checkArgument(attr);
		// Both an absent query and an empty string count as not derived.
		return !Strings.isNullOrEmpty(attr.attributeValue("derivationQuery"));
    }
    
    /**
     * <code>true</code> if the attribute is derived through SimpleDerivations.
     * 
     * @param attr an attribute element
     * @return <code>true</code> if the attribute is derived
     */
    public static boolean isSimpleDerived(Element attr) {
        checkArgument(attr);
        // An absent query defaults to "", which matches neither prefix. For example,
        // "simpleImported::x" yields true.
        return attr.attributeValue("derivationQuery","").startsWith("simpleImported::") || attr.attributeValue("derivationQuery","").startsWith("simpleCalculated::");
    }
    
    public static DataType getType(Element attr) {
        checkArgument(attr);
		// The raw value, which may be null, is handed unchanged to DataType.forAttributeValue.
		return DataType.forAttributeValue(attr.attributeValue("type"));
    }

    /**
     * @param attr an attribute element
     * @return the special behavior of the attribute, if any
     */
    public static Optional<SpecialBehavior> getSpecialBehavior(Element attr) {
        checkArgument(attr);
        String specialBehaviorString = attr.attributeValue("specialBehavior");
        // An absent attribute gives absent. A present value, even an empty one, goes through
        // SpecialBehavior.forAttributeValue.
        if(specialBehaviorString != null) {
            return Optional.of(SpecialBehavior.forAttributeValue(specialBehaviorString));
        }
        return Optional.absent();
    }

    public static Element getDomainClass(Element attr) {
        checkArgument(attr);
        // The owning class is taken to be the direct parent element.
        return attr.getParent();
    }
}
