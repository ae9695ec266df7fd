/*
 * Details InputPort elements by listing one input for each parameter of the InputPortDefinition
 * that the port references.
 */
package com.cyderex.model.query.elements;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.cyderex.commons.dom4j.Elements;
import com.cyderex.model.InputParameter;
import com.cyderex.model.elements.MElements;
import com.cyderex.model.elements.PanelComponentElements;
import com.cyderex.model.query.Explorer;

import java.util.List;

import org.dom4j.Element;

@DetailedElement("InputPort")
public class InputPortDetailer extends AbstractSpecificDetailer {

	public InputPortDetailer(Element inputPort, Explorer explorer) {
		super(inputPort, explorer);
	}
	
	@Override
	public boolean areInputsSupported() {
		return true;
	}

	@Override
	protected List<InputParameter> computeInputs(Optional<Element> bindingFlow) {
		List<InputParameter> inputs = Lists.newArrayList();
		Element module = MElements.getClosestFloating(elem);
		boolean usedAsPanelComponent = PanelComponentElements.is(module);
		// Example: inside floating element "m1" a parameter "p" becomes input "m1.p"; when that
		// floating element is a panel component the id stays bare as "p".
		String namePrefix = !usedAsPanelComponent 
				? module.attributeValue("id") + "." : "";
		// The port's "definition" attribute is resolved to the referenced port definition element.
		Element inputPortDef = explorer.getById(elem, "definition");
		for (Element par : Elements.elementIterable(inputPortDef, "PortDefinitionParameter")) {
			String id = par.attributeValue("id");
			String name = par.attributeValue("name");
			inputs.add(new InputParameter.Builder(namePrefix + id).type("").label(name).build());
		}
		return inputs;
	}

}
