package com.cyderex.model.web.elements;

import com.google.common.base.Preconditions;
import com.cyderex.model.elements.MElements;

import org.dom4j.Element;

/**
 * Utility methods for accessing CydeRex Web XML elements.
 * 
 */
public class WebElements extends MElements {
	/** Not to be instantiated */
	protected WebElements() {
	}

	/**
	 * Accepts any non-null element; a null one throws NullPointerException, so checkArgument only
	 * rejects null.
	 */
	public static boolean is(Element webML) {
		Preconditions.checkNotNull(webML);
		return true;
	}

	public static void checkArgument(Element webML) {
		doCheckArgument(is(webML), webML, "web");
	}

}
