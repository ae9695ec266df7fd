package com.cyderex.model.web.elements;

import com.cyderex.model.elements.PanelElements;

import org.dom4j.Element;

/**
 * Utility methods for accessing XOR sub-page XML elements.
 * 
 */
public class XorSubPageElements extends PanelElements {
	/** Not to be instantiated */
	XorSubPageElements() {
	}

	/**
	 * Decided by the parent, not the element itself: any element whose meaningful parent is an
	 * Alternative counts.
	 */
	public static boolean is(Element xorSubPage) {
		Element parent = doGetMeaningfulParent(xorSubPage);
		if (parent != null) {
			return "Alternative".equals(parent.getName());
		}
		return false;
	}

	public static void checkArgument(Element xorSubPage) {
		doCheckArgument(is(xorSubPage), xorSubPage, "XOR sub-page");
	}

	public static Element getXorPage(Element xorSubPage) {
		checkArgument(xorSubPage);
		// The direct parent is the meaningful parent that the check used.
		return xorSubPage.getParent();
	}
}
