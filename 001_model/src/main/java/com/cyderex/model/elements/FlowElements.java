package com.cyderex.model.elements;

import com.cyderex.model.FlowType;
import com.cyderex.model.internal.elements.ElementClasses;

/**
 * Flows are recognised by name. Their source is the parent and their target is the element named
 * by the "to" id.
 */
public class FlowElements extends MElements {

    FlowElements() {} 
    
	public static boolean is(org.dom4j.Element element) {
		return ElementClasses.FLOWS.contains(element.getName());
	}

    public static void checkArgument(org.dom4j.Element element) {
        doCheckArgument(is(element), element, "flow");
    }

    public static FlowType getType(org.dom4j.Element flow) {
        checkArgument(flow);
        return FlowType.forElementName(flow.getName());
    }

    public static org.dom4j.Element getSource(org.dom4j.Element flow) {
        checkArgument(flow);
        return flow.getParent();
    }
    
	/**
	 * Maps the source up to its enclosing floating element through getClosestFloating.
	 */
	public static org.dom4j.Element getSourceFloating(
			org.dom4j.Element flow) {
        return getClosestFloating(getSource(flow));
    }

    public static org.dom4j.Element getTarget(org.dom4j.Element flow) {
        checkArgument(flow);
		// Resolves the target from the id held in the "to" attribute.
		return getById(flow, "to");
    }

	public static org.dom4j.Element getTargetFloating(
			org.dom4j.Element flow) {
        return getClosestFloating(getTarget(flow));
    }
}
