/*
 * Reads a conditional expression element: an optional boolean operator, an optional expression
 * string and its child parts. is returns true for every element, so any element passes the check
 * at the start of each method.
 */
package com.cyderex.model.elements;

import com.google.common.base.Optional;
import com.cyderex.commons.dom4j.Elements;
import com.cyderex.model.domain.BinaryLogicOperator;

import java.util.Collection;

import org.dom4j.Element;

public class ConditionalExpressionElements extends MElements {

    ConditionalExpressionElements() {} 
    
    public static boolean is(Element element) {
        return true;
    }
    
    public static void checkArgument(Element conditionalExpr) {
        doCheckArgument(is(conditionalExpr), conditionalExpr, "conditional expression");
    }
    
    public static Optional<BinaryLogicOperator> getBooleanOperator(Element conditionalExpr) {
        checkArgument(conditionalExpr);
        String value = conditionalExpr.attributeValue("booleanOperator");
        // A missing booleanOperator yields Optional.absent instead of passing null to
        // forAttributeValue. A present value, even an empty one, is converted.
        if(value != null) {
        	return Optional.of(BinaryLogicOperator.forAttributeValue(value));
        }
        return Optional.absent();
    }

	public static Optional<String> getExpression(Element conditionalExpr) {
		checkArgument(conditionalExpr);
		return Optional
				.fromNullable(conditionalExpr.attributeValue("expression"));
    }
    
    public static Collection<Element> getConditionalExpressionParts(Element conditionalExpr) {
        checkArgument(conditionalExpr);
        return Elements.elements(conditionalExpr);
    }
}
