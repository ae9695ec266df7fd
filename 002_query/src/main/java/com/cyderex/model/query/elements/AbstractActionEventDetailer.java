/*
 * Base for detailers of action events, which declare outputs as supported. Outputs come from the
 * PortDefinitionParameter children of the port definition that the event references through its
 * definition attribute. Each child becomes one output, named by its id and labelled by its name.
 * Inside the OML realm the notification parameters of that port definition are appended after
 * them. The event reports an outgoing implicit flow only when no non-data flow leaves it.
 */
package com.cyderex.model.query.elements;

import com.google.common.base.Optional;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.cyderex.commons.dom4j.Elements;
import com.cyderex.model.FlowType;
import com.cyderex.model.ModelRealm;
import com.cyderex.model.OutputParameter;
import com.cyderex.model.elements.MElements;
import com.cyderex.model.query.Explorer;

import java.util.List;

import org.dom4j.Element;

abstract class AbstractActionEventDetailer extends AbstractSpecificDetailer {

	public AbstractActionEventDetailer(Element actionEvent, Explorer explorer) {
		super(actionEvent, explorer);
	}

	@Override
	public boolean areOutputsSupported() {
		return true;
	}

	@Override
	protected List<OutputParameter> computeOutputs(
			Optional<Element> bindingFlow) {
		List<OutputParameter> outputs = Lists.newArrayList();
		// The port definition is looked up through the explorer from this element's definition
		// attribute.
		Element portDef = explorer.getById(elem, "definition");
		for (Element par : Elements.elementIterable(portDef,
				"PortDefinitionParameter")) {
			String id = par.attributeValue("id");
			String name = par.attributeValue("name");
			// The parameter id becomes the output name and its name attribute becomes the label.
			outputs.add(new OutputParameter.Builder(id).type("")
					.label(name).build());
		}
		// Notification parameters are added only in the OML realm, and even there the list may be
		// empty, for example outside mobile projects.
		if (MElements.getEnclosingModelRealm(elem) == ModelRealm.OML) {
			//add notification parameters too
			for (SpecialParameter param : AbstractOutputPortDefinitionDetailer.getNotificationSystemParameters(portDef, explorer)) {
				outputs.add(param.toOutputParameter());
			}
			return outputs;
		}
		return outputs;
	}

	@Override
	public boolean hasOutgoingImplicitFlow() {
		Iterable<Element> outgoingFlows = MElements.getOutgoingFlows(elem, FlowType.NOT_DATA);
		// Returns true when the event has no outgoing flow of a non-data type, and false as soon
		// as one exists.
		return Iterables.isEmpty(outgoingFlows);
	}
}
