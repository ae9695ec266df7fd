package com.cyderex.model.web.elements;

import com.cyderex.model.elements.MElements;

import org.dom4j.Element;

/**
 * Utility methods for accessing Area XML elements.
 * 
 */
public class AreaElements extends MElements {
	/** Not to be instantiated */
	AreaElements() {
	}

	/**
	 * Matches on the element name only.
	 */
	public static boolean is(Element area) {
		return "Area".equals(area.getName());
	}

	/**
	 * Fails through doCheckArgument when the element is not an Area.
	 */
	public static void checkArgument(Element area) {
		doCheckArgument(is(area), area, "area");
	}

}
