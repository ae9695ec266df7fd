/*
 * Recognizes layout items, exposes that test as a Guava predicate for filtering, and decides
 * whether an item is placed.
 */
package com.cyderex.model.elements;

import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.cyderex.model.internal.elements.ElementClasses;

import org.dom4j.Element;

public class LayoutItemElements extends LayoutElements {
	LayoutItemElements() { }
	
	public static boolean is(Element element) {
		return ElementClasses.LAYOUT_ITEMS.contains(element.getQName());
	}
	
	static final Predicate<Element> IS_PREDICATE = new Predicate<Element>() {
		public boolean apply(Element input) {
			return is(input);
		}
	};

	public static void checkArgument(Element element) {
		doCheckArgument(is(element), element, "layout item");
	}
	
	public static boolean isPlaced(Element layoutElement) {
		checkArgument(layoutElement);
		// An item is placed when it names a component, page or module, or when it is a roaming
		// event, so an event with no attributes counts as placed.
		return !Strings.isNullOrEmpty(layoutElement.attributeValue("componentId"))
				|| !Strings.isNullOrEmpty(layoutElement.attributeValue("pageId"))
				|| !Strings.isNullOrEmpty(layoutElement.attributeValue("moduleId"))
				|| (LayoutEventElements.is(layoutElement) && LayoutEventElements.isRoaming(layoutElement));
	}
}
