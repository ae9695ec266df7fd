/*
 * Recognizes layout panels by membership of the qualified name in ElementClasses.LAYOUT_PANELS and
 * validates them through doCheckArgument.
 */
package com.cyderex.model.elements;

import com.cyderex.model.internal.elements.ElementClasses;

import org.dom4j.Element;

public class LayoutPanelElements extends LayoutItemElements {
	LayoutPanelElements() { }
	
	public static boolean is(Element element) {
		return ElementClasses.LAYOUT_PANELS.contains(element.getQName());
	}

	public static void checkArgument(Element element) {
		doCheckArgument(is(element), element, "layout panel");
	}
}
