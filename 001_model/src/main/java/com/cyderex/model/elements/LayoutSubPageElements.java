/*
 * Recognizes layout sub-page elements by qualified name, namespace included, and validates them
 * through doCheckArgument.
 */
package com.cyderex.model.elements;

import com.cyderex.model.ElementNames;

import org.dom4j.Element;

public class LayoutSubPageElements extends LayoutInteractorElements {
	LayoutSubPageElements() { }
	
	public static boolean is(Element element) {
		return ElementNames.LAYOUT_SUB_PAGE.equals(element.getQName());
	}

	public static void checkArgument(Element element) {
		doCheckArgument(is(element), element, "layout sub-page");
	}
}
