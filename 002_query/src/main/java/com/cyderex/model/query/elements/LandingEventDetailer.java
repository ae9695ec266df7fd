/*
 * Details LandingEvent elements. Its parameters become outputs, and jump events that name it as
 * backTarget join its incoming teleport sources. It has an implicit outgoing flow only when no
 * navigation or success flow leaves it.
 */
package com.cyderex.model.query.elements;

import com.google.common.base.Optional;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.cyderex.commons.dom4j.Elements;
import com.cyderex.model.FlowType;
import com.cyderex.model.OutputParameter;
import com.cyderex.model.elements.MElements;
import com.cyderex.model.query.Explorer;

import java.util.Collection;
import java.util.List;

import org.dom4j.Element;

@DetailedElement("LandingEvent")
public class LandingEventDetailer extends AbstractSpecificDetailer {
	
	public LandingEventDetailer(Element landingEvent, Explorer explorer) {
		super(landingEvent, explorer);
	}
	
	@Override
	public boolean areOutputsSupported() {
		return true;
	}
	
	@Override
	protected List<OutputParameter> computeOutputs(Optional<Element> bindingFlow) {
		List<OutputParameter> outputs = Lists.newArrayList();
		// Output types stay empty, and the parameter names serve as labels.
		for (Element par : Elements.elements(elem, "LandingEventParameter")) {
			String id = par.attributeValue("id");
			String name = par.attributeValue("name");
			outputs.add(new OutputParameter.Builder(id).type("").label(name).build());
		}
		return outputs;
	}
	
	@Override
	public Iterable<Element> getIncomingTeleportSources() {
		Iterable<Element> result = super.getIncomingTeleportSources();
		// Finds the JumpEvent elements whose backTarget references this landing event, matching
		// the outgoing targets in JumpEventDetailer.
		Collection<Element> backingJumpEvents = explorer.getByIdRef(elem, "backTarget", "JumpEvent");
		if (!backingJumpEvents.isEmpty()) {
			result = Iterables.concat(result, backingJumpEvents);
		}
		return result;
	}
	
	@Override
	public boolean hasOutgoingImplicitFlow() {
		// Only navigation and success flows count here; any single one of them removes the
		// implicit flow.
		Iterable<Element> outgoingFlows = MElements.getOutgoingFlows(
				elem, FlowType.NAVIGATION, FlowType.SUCCESS);
		return Iterables.isEmpty(outgoingFlows);
	}
	
}
