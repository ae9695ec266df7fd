/*
 * Base for output port definition detailers, which expose the port's parameters as inputs. Each
 * PortDefinitionParameter child becomes an input named by its id and labelled by its name,
 * followed by any notification system parameters. getNotificationSystemParameters is shared with
 * AbstractActionEventDetailer, which appends the same parameters as outputs for OML events.
 */
package com.cyderex.model.query.elements;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.cyderex.commons.dom4j.Elements;
import com.cyderex.model.InputParameter;
import com.cyderex.model.ProjectType;
import com.cyderex.model.elements.ActionDefinitionElements;
import com.cyderex.model.elements.MElements;
import com.cyderex.model.query.Explorer;

import java.util.List;

import org.dom4j.Element;

abstract class AbstractOutputPortDefinitionDetailer extends AbstractSpecificDetailer {

	protected AbstractOutputPortDefinitionDetailer(Element portDef,
			Explorer explorer) {
		super(portDef, explorer);
	}

	@Override
	public boolean areInputsSupported() {
		return true;
	}

	@Override
	protected List<InputParameter> computeInputs(
			Optional<Element> bindingFlow) {
		List<InputParameter> inputs = Lists.newArrayList();
		for (Element par : Elements.elementIterable(elem,
				"PortDefinitionParameter")) {
			String id = par.attributeValue("id");
			String name = par.attributeValue("name");
			inputs.add(new InputParameter.Builder(id).type("")
					.label(name).build());
		}
		for (SpecialParameter param : getNotificationSystemParameters(elem, explorer)) {
			inputs.add(param.toInputParameter());
		}
		return inputs;
	}

	/**
	 * Named notificationMessage, typed ErrorMessage and non-passthrough, so its input element is
	 * written with hideFigure.
	 */
	private static final SpecialParameter PARAM_ERROR_NOTIFICATION_MESSAGE = 
			new SpecialParameter("notificationMessage", "ErrorMessage", "Notification Message", true);

	static List<SpecialParameter> getNotificationSystemParameters(Element portDef, Explorer explorer) {
		// get() assumes the port definition has an enclosing definition; when it has none, Guava's
		// Optional throws IllegalStateException.
		Element def = MElements.getClosestDefinition(portDef).get();
		// All three conditions must hold: a mobile project, an enclosing action definition and an
		// ErrorPortDefinition element. For example, an ErrorPortDefinition in a non-mobile project
		// gets no extra parameter.
		if (explorer.getProjectType() == ProjectType.MOBILE && ActionDefinitionElements.is(def) && "ErrorPortDefinition".equals(portDef.getName())) {
			return ImmutableList.of(PARAM_ERROR_NOTIFICATION_MESSAGE);
		}
		return ImmutableList.of();
	}
}
