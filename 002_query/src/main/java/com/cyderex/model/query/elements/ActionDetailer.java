/*
 * Detailer for Action elements. Inputs come from the InputPortDefinition of the action definition
 * that the element references, followed by implied parameters from InputPortDefinitionDetailer.
 * Every input name is prefixed with the action's id and a dot. Actions are never history. A panel
 * component action is context free when no flow enters it and multi-condition when more than one
 * flow enters it.
 */
package com.cyderex.model.query.elements;

import com.google.common.base.Optional;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.cyderex.commons.dom4j.Elements;
import com.cyderex.model.InputParameter;
import com.cyderex.model.elements.PanelComponentElements;
import com.cyderex.model.query.Explorer;

import java.util.List;

import org.dom4j.Element;

@DetailedElement("Action")
public class ActionDetailer extends AbstractSpecificDetailer { 

	public ActionDetailer(Element action, Explorer explorer) {
		super(action, explorer);
	}
	
	@Override
	public boolean areInputsSupported() {
		return true;
	}
	
	@Override
	protected List<InputParameter> computeInputs(Optional<Element> bindingFlow) {
		List<InputParameter> inputs = Lists.newArrayList();
		// The action definition is resolved through the definition attribute, as for action
		// events.
		Element actionDef = explorer.getById(elem, "definition");
		Element inputPortDef = Elements.selectSingleElement(actionDef, "InputPortDefinition");
		for (Element par : Elements.elementIterable(inputPortDef,
				"PortDefinitionParameter")) {
			String id = par.attributeValue("id");
			String name = par.attributeValue("name");
			// The name joins the action id and the parameter id: action a1 with parameter p2 gives
			// a1.p2.
			inputs.add(new InputParameter.Builder(elem.attributeValue("id") + "." + id).type("")
					.label(name).build());
		}
		for (SpecialParameter param : InputPortDefinitionDetailer.getImpliedInputParameters(actionDef,explorer)) {
			// Implied parameters get the same prefix, so they share the action's naming.
			inputs.add(param.toInputParameter(elem.attributeValue("id") + "."));
		}
		return inputs;
	}

	
	@Override
	public boolean isHistory() {
		return false;
	}
	
	@Override
	public boolean isContextFree() {
		// An action that is not a panel component answers false to both flow queries instead of
		// throwing.
		if (PanelComponentElements.is(elem)) {
			Iterable<Element> enteringFlows = explorer.intModel().getEnteringFlows(elem);
			return Iterables.isEmpty(enteringFlows);
		}
		return false;
	}
	
	@Override
	public boolean isMultiCondition() {
		if (PanelComponentElements.is(elem)) {
			Iterable<Element> enteringFlows = explorer.intModel().getEnteringFlows(elem);
			// For example, two entering flows give true, while one or none gives false.
			if (Iterables.size(enteringFlows) > 1) {
				return true;
			}
			return false;
		}
		return false;		
	}

	
}
