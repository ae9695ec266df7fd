package com.cyderex.model.elements;

import com.cyderex.model.internal.elements.ElementClasses;

/**
 * Parts are recognised by name through CONDITIONAL_EXPRESSION_PARTS.
 */
public class ConditionalExpressionPartElements extends MElements {

    ConditionalExpressionPartElements() {} 
    
    public static boolean is(org.dom4j.Element element) {
        return ElementClasses.CONDITIONAL_EXPRESSION_PARTS
				.contains(element.getName());
    }
    
    public static void checkArgument(org.dom4j.Element element) {
        doCheckArgument(is(element), element, "conditional expression part");
    }
    
    /**
     * The owning expression is assumed to be the direct parent.
     */
    public static org.dom4j.Element getConditionalExpression(org.dom4j.Element conditionalExprPart) {
        checkArgument(conditionalExprPart);
        return conditionalExprPart.getParent();
    }

}
