/*
 * Recognizes layout component elements by qualified name, namespace included, and reports a
 * rejected element to doCheckArgument as a layout component.
 */
package com.cyderex.model.elements;

import com.cyderex.model.ElementNames;

import org.dom4j.Element;

public class LayoutComponentElements extends LayoutInteractorElements {
	LayoutComponentElements() { }
	
	public static boolean is(Element element) {
		return ElementNames.LAYOUT_COMPONENT.equals(element.getQName());
	}

	public static void checkArgument(Element element) {
		doCheckArgument(is(element), element, "layout component");
	}
}
