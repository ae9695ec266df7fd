/*
 * Identifies events by their place under an Events element, and finds the single non-data flow
 * that an event follows.
 */
package com.cyderex.model.elements;

import com.google.common.base.Optional;
import com.google.common.collect.Iterables;
import com.cyderex.model.FlowType;
import com.cyderex.model.internal.elements.ElementClasses;
import com.cyderex.model.problems.MalformedModelException;

import org.dom4j.Element;

public class EventElements extends MElements {

    EventElements() {} 
    
    public static boolean is(Element element) {
        Element parent = doGetMeaningfulParent(element);
        if(parent != null) {
			return "Events".equals(parent.getName());
        }
        return false;
    }
    
    public static void checkArgument(Element event) {
        doCheckArgument(is(event), event, "event");
    }
    
    public static String getType(Element event) {
        checkArgument(event);
        // The event type is simply the element's local name, such as SuccessEvent or ErrorEvent.
        return event.getName();
    }

    public static Optional<Element> getFollowedFlow(Element event) {
        checkArgument(event);
		Iterable<Element> viableFlows;
        if (ElementClasses.ACTION_EVENTS.contains(event.getName())) {
			viableFlows = getOutgoingFlows(event, FlowType.NOT_DATA);
        } else {
			viableFlows = getOutgoingFlows(event, FlowType.NOT_DATA);
        }
        Element flow;
        try {
			// With a null default, getOnlyElement returns null when there are no flows and the
			// flow itself when there is one. Two or more flows throw IllegalArgumentException,
			// which is rethrown as MalformedModelException naming the event. So zero flows give
			// absent, one flow gives that flow, and three flows fail.
			flow = Iterables.getOnlyElement(viableFlows, null);
        } catch (IllegalArgumentException e) {
			throw new MalformedModelException(String.format(
					"Event has multiple flows - %s", event));
        }
        return Optional.fromNullable(flow);
    }
}
