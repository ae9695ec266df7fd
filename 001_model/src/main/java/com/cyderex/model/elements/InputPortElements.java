/*
 * Identifies input port elements by local name alone, so the namespace is ignored, and validates
 * them through doCheckArgument.
 */
package com.cyderex.model.elements;

import org.dom4j.Element;

public class InputPortElements extends PortElements {
	InputPortElements() { }

	public static boolean is(Element element) {
		return "InputPort".equals(element.getName());
	}

	public static void checkArgument(Element element) {
		doCheckArgument(is(element), element, "input port");
	}
}
