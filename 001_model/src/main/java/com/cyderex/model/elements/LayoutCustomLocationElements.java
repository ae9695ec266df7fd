/*
 * Recognizes layout custom locations by qualified name and validates them with doCheckArgument,
 * which receives the test result, the element and a label.
 */
package com.cyderex.model.elements;

import com.cyderex.model.ElementNames;

import org.dom4j.Element;

public class LayoutCustomLocationElements extends LayoutLocationElements {
	LayoutCustomLocationElements() { }
	
	public static boolean is(Element element) {
		return ElementNames.LAYOUT_CUSTOM_LOCATION.equals(element.getQName());
	}

	public static void checkArgument(Element element) {
		doCheckArgument(is(element), element, "layout custom locations");
	}
}
