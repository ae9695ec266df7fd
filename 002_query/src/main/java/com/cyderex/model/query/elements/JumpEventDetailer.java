/*
 * Details JumpEvent elements: the inputs are the values the jump carries, and the teleport targets
 * add the landing event the jump may go back to.
 */
package com.cyderex.model.query.elements;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.cyderex.commons.dom4j.Elements;
import com.cyderex.model.InputParameter;
import com.cyderex.model.query.Explorer;

import java.util.List;

import org.dom4j.Element;

@DetailedElement("JumpEvent")
public class JumpEventDetailer extends AbstractSpecificDetailer {

	public JumpEventDetailer(Element jumpEvent, Explorer explorer) {
		super(jumpEvent, explorer);
	}

	@Override
	public boolean areInputsSupported() {
		return true;
	}

	@Override
	protected List<InputParameter> computeInputs(Optional<Element> bindingFlow) {
		List<InputParameter> inputs = Lists.newArrayList();
		// A backward jump takes its inputs from its own JumpBackEventParameter children, each with
		// refId equal to its id, and adds no target input.
		if ("true".equals(elem.attributeValue("backward"))) {
			for (Element parameter : Elements.elements(elem, "JumpBackEventParameter")) {
				String id = parameter.attributeValue("id");
				String name = parameter.attributeValue("name");
				inputs.add(new InputParameter.Builder(id).refId(id).label(name).build());
			}
			return inputs;
		}
		// A forward jump takes the target landing event's parameters when the target resolves, and
		// always adds an "<id>.target" input, e.g. "j1.target".
		Optional<Element> target = explorer.getByIdOptional(elem, "target");
		if (target.isPresent()) {
			for (Element parameter : Elements.elements(target.get(), "LandingEventParameter")) {
				String id = parameter.attributeValue("id");
				String name = parameter.attributeValue("name");
				inputs.add(new InputParameter.Builder(id).label(name).build());
			}
		}
		inputs.add(new InputParameter.Builder(elem.attributeValue("id") + ".target").label("Target").build());
		return inputs;
	}
	
	@Override
	public Iterable<Element> getOutgoingTeleportTargets() {
		Iterable<Element> result = super.getOutgoingTeleportTargets();
		// A resolvable backTarget is appended to the inherited targets; LandingEventDetailer adds
		// the matching incoming source.
		Element backLandingEvent = explorer.getByIdOptional(elem, "backTarget").orNull();
		if (backLandingEvent != null) {
			result = Iterables.concat(result, ImmutableSet.of(backLandingEvent));
		}
		return result;
	}

}
