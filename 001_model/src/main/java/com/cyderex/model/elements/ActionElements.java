/*
 * Reads the events of an Action element by XPath. Each read first checks that the argument is an
 * Action by its local name.
 */
package com.cyderex.model.elements;

import com.cyderex.commons.dom4j.Elements;

import org.dom4j.Element;

public class ActionElements extends ChainComponentElements {

    ActionElements() {} 
    
    public static boolean is(Element actionCompo) {
        return "Action".equals(actionCompo.getName());
    }
    
    public static void checkArgument(Element actionCompo) {
        doCheckArgument(is(actionCompo), actionCompo, "action");
    }
    
    /**
     * Selects every child of the Events child, so it covers success and error events alike, plus
     * any other kind of event placed there.
     */
    public static Iterable<Element> getBoundaryEvents(Element actionCompo) {
        checkArgument(actionCompo);
		return Elements.selectElements(actionCompo,
				"Events/*");
    }

	public static Iterable<Element> getSuccessEvents(
			Element action) {
		checkArgument(action);
		return Elements.selectElements(action,
				"Events/SuccessEvent");
    }

    public static Iterable<Element> getErrorEvents(
			Element action) {
		checkArgument(action);
		return Elements.selectElements(action,
				"Events/ErrorEvent");
	}

}
