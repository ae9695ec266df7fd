/*
 * Navigates a flow element. The source is the element that contains the flow, and the target is
 * resolved through getById with the attribute name to. The floating variants pass either end
 * through getClosestFloating.
 */
package com.cyderex.model.elements;

import com.cyderex.model.FlowType;
import com.cyderex.model.internal.elements.ElementClasses;

import org.dom4j.Element;

public class FlowElements extends MElements {

    FlowElements() {} 
    
	public static boolean is(Element element) {
		return ElementClasses.FLOWS.contains(element.getName());
	}

    public static void checkArgument(Element element) {
        doCheckArgument(is(element), element, "flow");
    }

    public static FlowType getType(Element flow) {
        checkArgument(flow);
        return FlowType.forElementName(flow.getName());
    }

    public static Element getSource(Element flow) {
        checkArgument(flow);
        return flow.getParent();
    }
    
	public static Element getSourceFloating(
			Element flow) {
        // This method needs no check of its own, because getSource checks the flow before
        // getClosestFloating runs.
        return getClosestFloating(getSource(flow));
    }

    public static Element getTarget(Element flow) {
        checkArgument(flow);
		return getById(flow, "to");
    }

	public static Element getTargetFloating(
			Element flow) {
        return getClosestFloating(getTarget(flow));
    }
}
