package com.cyderex.model.web.elements;

import com.cyderex.model.elements.PanelElements;

import org.dom4j.Element;

/**
 * Utility methods for accessing XOR page XML elements.
 * 
 */
public class XorPageElements extends PanelElements {
	/** Not to be instantiated */
	XorPageElements() {
	}

	/**
	 * An XOR page is stored as an Alternative element.
	 */
	public static boolean is(Element xorPage) {
		return "Alternative".equals(xorPage.getName());
	}

	/**
	 * Fails through doCheckArgument when the element is not an Alternative.
	 */
	public static void checkArgument(Element xorPage) {
		doCheckArgument(is(xorPage), xorPage, "XOR page");
	}
}
