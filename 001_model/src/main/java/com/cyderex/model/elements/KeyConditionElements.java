/*
 * Recognizes key condition elements and maps their predicate attribute to a KeyPredicate.
 */
package com.cyderex.model.elements;

import com.cyderex.model.domain.KeyPredicate;

import org.dom4j.Element;

public class KeyConditionElements extends ConditionalExpressionPartElements {
	KeyConditionElements() { }
	
	public static boolean is(Element element) {
		return "KeyCondition".equals(element.getName());
	}

	public static void checkArgument(Element element) {
		doCheckArgument(is(element), element, "key condition");
	}

	public static KeyPredicate getPredicate(Element keyCondition) {
		checkArgument(keyCondition);
		// The raw attribute text is handed to KeyPredicate.forAttributeValue unchanged, and it is
		// null when the attribute is missing.
		return KeyPredicate.forAttributeValue(keyCondition.attributeValue("predicate"));
	}
}
