/*
 * Recognizes layout field elements by qualified name and validates them through doCheckArgument
 * under the label layout field.
 */
package com.cyderex.model.elements;

import com.cyderex.model.ElementNames;

import org.dom4j.Element;

public class LayoutFieldElements extends LayoutComponentPartElements {
	LayoutFieldElements() { }
	
	public static boolean is(Element element) {
		return ElementNames.LAYOUT_FIELD.equals(element.getQName());
	}

	public static void checkArgument(Element element) {
		doCheckArgument(is(element), element, "layout field");
	}
}
