/*
 * Recognizes layout attribute elements by their full qualified name, so a same-named element in
 * another namespace does not match.
 */
package com.cyderex.model.elements;

import com.cyderex.model.ElementNames;

import org.dom4j.Element;

public class LayoutAttributeElements extends LayoutComponentPartElements {
	LayoutAttributeElements() { }
	
	public static boolean is(Element element) {
		return ElementNames.LAYOUT_ATTRIBUTE.equals(element.getQName());
	}

	public static void checkArgument(Element element) {
		doCheckArgument(is(element), element, "layout attribute");
	}
}
