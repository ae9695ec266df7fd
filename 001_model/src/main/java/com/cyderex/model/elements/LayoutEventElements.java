/*
 * Recognizes layout events and tells whether one is roaming.
 */
package com.cyderex.model.elements;

import com.google.common.base.Strings;
import com.cyderex.model.ElementNames;

import org.dom4j.Element;

public class LayoutEventElements extends LayoutComponentPartElements {
	LayoutEventElements() { }
	
	public static boolean is(Element element) {
		return ElementNames.LAYOUT_EVENT.equals(element.getQName());
	}

	public static void checkArgument(Element element) {
		doCheckArgument(is(element), element, "layout event");
	}

	public static boolean isRoaming(Element layoutEvent) {
		checkArgument(layoutEvent);
		// Roaming means both componentId and event are missing or empty; an event with componentId
		// "" and no event attribute is roaming, and one with only event set is not.
		return Strings.isNullOrEmpty(layoutEvent.attributeValue("componentId")) && Strings.isNullOrEmpty(layoutEvent.attributeValue("event")); 
	}
}
