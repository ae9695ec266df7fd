/*
 * Recognises SubType elements and reads their type attribute as a DataType; getType guards its
 * argument before parsing.
 */
package com.cyderex.model.elements;

import com.cyderex.model.domain.DataType;

import org.dom4j.Element;

public class SubTypeElements extends DomainElements {

    SubTypeElements() {
    }

    public static boolean is(Element subType) {
        return "SubType".equals(subType.getName());
    }

    public static void checkArgument(Element subType) {
        doCheckArgument(is(subType), subType, "sub-type");
    }


    public static DataType getType(Element subType) {
        checkArgument(subType);

        // A missing type attribute reaches DataType.forAttributeValue as null.
        return DataType.forAttributeValue(subType.attributeValue("type"));
    }

}
