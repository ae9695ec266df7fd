/*
 * Recognizes layout fragments by comparing the qualified name to one constant and validates them
 * through doCheckArgument.
 */
package com.cyderex.model.elements;

import com.cyderex.model.ElementNames;

import org.dom4j.Element;

public class LayoutFragmentElements extends LayoutInteractorElements {
	LayoutFragmentElements() { }
	
	public static boolean is(Element element) {
		return ElementNames.LAYOUT_FRAGMENT.equals(element.getQName());
	}

	public static void checkArgument(Element element) {
		doCheckArgument(is(element), element, "layout fragment");
	}
}
