package com.cyderex.model.web.elements;

import com.cyderex.model.elements.PanelElements;
import com.cyderex.model.elements.PrimaryPanelElements;

import org.dom4j.Element;

/**
 * Utility methods for accessing Page XML elements.
 * 
 */
public class PageElements extends PrimaryPanelElements {
	/** Not to be instantiated */
	PageElements() {
	}

	/**
	 * Matches on the element name only.
	 */
	public static boolean is(Element page) {
		return "Page".equals(page.getName());
	}

	public static void checkArgument(Element page) {
		doCheckArgument(is(page), page, "page");
	}

	/**
	 * Tells whether the given page is sub page, that is a page that is itself a
	 * XOR sub-page or is directly contained by a panel.
	 * 
	 * @param page
	 *          any {@code Page} element
	 * @return {@code true} if the given element is a sub page
	 */
	public static boolean isSub(Element page) {
		// A non-Page argument fails here before the parent is examined.
		checkArgument(page);
		Element parent = doGetMeaningfulParent(page);
		// A page with no meaningful parent is never a sub page, even if it would pass the XOR
		// test.
		if (parent != null) {
			// The XOR test inspects the page's own meaningful parent, so an Alternative parent or
			// any panel parent both qualify.
			return XorSubPageElements.is(page) || PanelElements.is(parent);
		}
		return false;
	}
}
