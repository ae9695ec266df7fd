package com.cyderex.model.mobile.elements;

import com.cyderex.model.elements.PrimaryViewElements;

import org.dom4j.Element;

/**
 * Utility methods for accessing AppView XML elements.
 * 
 */
public class AppViewElements extends PrimaryViewElements {
	/** Not to be instantiated */
	AppViewElements() {
	}

	/**
	 * Matches on the element name only, with no namespace check.
	 */
	public static boolean is(Element appView) {
		return "AppView".equals(appView.getName());
	}

	/**
	 * Fails through doCheckArgument when the element is not an AppView; "app view" is the label
	 * used there.
	 */
	public static void checkArgument(Element appView) {
		doCheckArgument(is(appView), appView, "app view");
	}
}
