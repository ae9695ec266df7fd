/*
 * Recognizes layout locations and lists the layout items they hold.
 */
package com.cyderex.model.elements;

import com.google.common.collect.Iterables;
import com.cyderex.commons.dom4j.Elements;
import com.cyderex.model.internal.elements.ElementClasses;

import org.dom4j.Element;

public class LayoutLocationElements extends LayoutElements {
	LayoutLocationElements() { }
	public static boolean is(Element element) {
		return ElementClasses.LAYOUT_LOCATIONS.contains(element.getQName());
	}

	public static void checkArgument(Element element) {
		doCheckArgument(is(element), element, "layout location");
	}
	
	public static Iterable<Element> getLayoutItems(Element layoutLocation) {
		checkArgument(layoutLocation);
		// Iterables.filter returns a lazy view that keeps only the elements passing the layout
		// item test, so other elements are skipped and the test runs again on each iteration.
		return Iterables.filter(Elements.elementIterable(layoutLocation), LayoutItemElements.IS_PREDICATE);
	}
	
	
}
