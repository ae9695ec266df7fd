/*
 * Recognizes layout grids by qualified name, namespace included, and validates them through
 * doCheckArgument.
 */
package com.cyderex.model.elements;

import com.cyderex.model.ElementNames;

import org.dom4j.Element;

public class LayoutGridElements extends LayoutItemElements {
	LayoutGridElements() { }
	
	public static boolean is(Element element) {
		return ElementNames.LAYOUT_GRID.equals(element.getQName());
	}

	public static void checkArgument(Element element) {
		doCheckArgument(is(element), element, "layout grid");
	}
}
