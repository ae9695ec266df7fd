/*
 * Recognizes ScreenSet XML elements by their element name and hands that test, labelled screen
 * set, to the inherited argument check.
 */
package com.cyderex.model.mobile.elements;

import com.cyderex.model.elements.MElements;

import org.dom4j.Element;

public class ScreenSetElements extends MElements {

	ScreenSetElements() {
	}

	public static boolean is(Element screenSet) {
		return "ScreenSet".equals(screenSet.getName());
	}

	public static void checkArgument(Element screenSet) {
		doCheckArgument(is(screenSet), screenSet, "screen set");
	}

}
