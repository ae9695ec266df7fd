/*
 * Recognizes layout rows by qualified name, namespace included, and validates them through
 * doCheckArgument.
 */
package com.cyderex.model.elements;

import com.cyderex.model.ElementNames;

import org.dom4j.Element;

public class LayoutRowElements extends LayoutElements {
	LayoutRowElements() { }
	
	public static boolean is(Element element) {
		return ElementNames.LAYOUT_ROW.equals(element.getQName());
	}

	public static void checkArgument(Element element) {
		doCheckArgument(is(element), element, "layout row");
	}
}
