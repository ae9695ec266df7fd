package com.cyderex.model.mobile.elements;

import com.cyderex.commons.dom4j.Elements;
import com.cyderex.model.elements.PrimaryPanelElements;

import org.dom4j.Element;

public class ScreenElements extends PrimaryPanelElements {

	ScreenElements() {
	}

	/**
	 * Matches on the element name only.
	 */
	public static boolean is(Element screen) {
		return "Screen".equals(screen.getName());
	}

	/**
	 * Called by getBoundaryEvents, so a non-Screen element is rejected there too.
	 */
	public static void checkArgument(Element screen) {
		doCheckArgument(is(screen), screen, "screen");
	}

	/**
	 * Selects the boundary events of a given {@code Screen}, that is the
	 * children of its {@code Events} element.
	 * 
	 * @param screen
	 *          any {@code Screen} element
	 * @return an iterable on the selected boundary events
	 */
	public static Iterable<Element> getBoundaryEvents(Element screen) {
		checkArgument(screen);
		// Returns every child element of the Events child; yields nothing when there is no Events
		// element.
		return Elements.selectElements(screen, "Events/*");
	}
}
