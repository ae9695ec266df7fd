/*
 * Recognises conditional expression parts by their name from a fixed set, and finds the expression
 * that holds one.
 */
package com.cyderex.model.elements;

import com.cyderex.model.internal.elements.ElementClasses;

import org.dom4j.Element;

public class ConditionalExpressionPartElements extends MElements {

    ConditionalExpressionPartElements() {} 
    
    public static boolean is(Element element) {
        return ElementClasses.CONDITIONAL_EXPRESSION_PARTS
				.contains(element.getName());
    }
    
    public static void checkArgument(Element element) {
        doCheckArgument(is(element), element, "conditional expression part");
    }
    
    public static Element getConditionalExpression(Element conditionalExprPart) {
        checkArgument(conditionalExprPart);
        // The expression is taken to be the direct parent, and the parent is returned without
        // checking what kind of element it is.
        return conditionalExprPart.getParent();
    }

}
