/*
 * Recognizes layout component parts, whose qualified names appear in
 * ElementClasses.LAYOUT_COMPONENT_PARTS, and offers that test as a Guava predicate.
 */
package com.cyderex.model.elements;

import com.google.common.base.Predicate;
import com.cyderex.model.internal.elements.ElementClasses;

import org.dom4j.Element;

public class LayoutComponentPartElements extends LayoutInteractorElements {
	LayoutComponentPartElements() { }
	
	public static boolean is(Element element) {
		return ElementClasses.LAYOUT_COMPONENT_PARTS.contains(element.getQName());
	}
	
	/**
	 * Hides the inherited IS_PREDICATE field of the same name, and the call to is inside resolves
	 * to this class's own test.
	 */
	static final Predicate<Element> IS_PREDICATE = new Predicate<Element>() {
		public boolean apply(Element input) {
			return is(input);
		}
	};

	public static void checkArgument(Element element) {
		doCheckArgument(is(element), element, "layout component part");
	}
}
