/*
 * Details ErrorEvent elements. Detailers finds this class by its DetailedElement name and calls
 * the (Element, Explorer) constructor reflectively, so that constructor signature must stay.
 */
package com.cyderex.model.query.elements;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.cyderex.model.FlowType;
import com.cyderex.model.elements.MElements;
import com.cyderex.model.query.Explorer;

import org.dom4j.Element;

@DetailedElement("ErrorEvent")
public class ErrorEventDetailer extends AbstractActionEventDetailer {
	
	public ErrorEventDetailer(Element errorEvent, Explorer explorer) {
		super(errorEvent, explorer);
	}

	@Override
	public Iterable<Element> getOutgoingTeleportTargets() {
		Element actionDef = MElements.getClosestActionDefinition(elem).orNull();
		if (actionDef != null) {
			boolean hasExitingChainFlows = !Iterables.isEmpty(
					explorer.intModel().getExitingFlows(elem, FlowType.NOT_DATA));
			// An error event inside an action definition with no non-data exiting flow implicitly
			// leads to that action's default error port definition; any other case yields no
			// target.
			if (!hasExitingChainFlows) {
				return ImmutableSet.of(explorer.intModel().getDefaultErrorPortDefinition(actionDef));
			}
		}
		return ImmutableSet.of();
	}

}
