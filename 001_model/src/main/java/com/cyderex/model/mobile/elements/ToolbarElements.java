package com.cyderex.model.mobile.elements;

import com.cyderex.model.elements.MasterPanelElements;

import org.dom4j.Element;

/**
 * Utility methods for accessing Toolbar XML elements.
 * 
 */
public class ToolbarElements extends MasterPanelElements {
	/** Not to be instantiated */
	ToolbarElements() {
	}

	/**
	 * Matches on the element name only.
	 */
	public static boolean is(Element toolbar) {
		return "Toolbar".equals(toolbar.getName());
	}

	public static void checkArgument(Element toolbar) {
		doCheckArgument(is(toolbar), toolbar, "toolbar");
	}

	/**
	 * Tells whether the given toolbar is sub toolbar, that is a toolbar directly
	 * contained by a screen.
	 * 
	 * @param toolbar
	 *          any {@code Toolbar} element
	 * @return {@code true} if the given toolbar is contained by a {@code Screen}
	 */
	public static boolean isSub(Element toolbar) {
		// A non-Toolbar argument fails here before the parent is examined.
		checkArgument(toolbar);
		Element parent = doGetMeaningfulParent(toolbar);
		// A toolbar with no meaningful parent is never a sub toolbar.
		if (parent != null) {
			return ScreenElements.is(parent);
		}
		return false;
	}
}
