/*
 * Maps the predicate and booleanOperator attributes of an AttributesCondition element to their
 * enum types, checking the element name before each read.
 */
package com.cyderex.model.elements;

import com.cyderex.model.domain.AttributePredicate;
import com.cyderex.model.domain.BinaryLogicOperator;

import org.dom4j.Element;

public class AttributesConditionElements extends ConditionalExpressionPartElements {

    AttributesConditionElements() {} 
    
    public static boolean is(Element attrCondition) {
        return "AttributesCondition".equals(attrCondition.getName());
    }
    
    public static void checkArgument(Element attrCondition) {
        doCheckArgument(is(attrCondition), attrCondition, "attributes condition");
    }
    
    public static AttributePredicate getPredicate(Element attrCondition) {
        checkArgument(attrCondition);
		return AttributePredicate.forAttributeValue(attrCondition
				.attributeValue("predicate"));
    }
    
    public static BinaryLogicOperator getBooleanOperator(Element attrCondition) {
        checkArgument(attrCondition);
        // Unlike ConditionalExpressionElements.getBooleanOperator, this does not wrap the result
        // in an Optional. The raw attribute value, which is null when absent, goes straight to
        // forAttributeValue.
        return BinaryLogicOperator.forAttributeValue(attrCondition.attributeValue("booleanOperator"));
    }

}
