/*
 * Details InputPortDefinition elements, which expose their declared parameters as outputs to what
 * follows inside the enclosing definition. The outputs list each PortDefinitionParameter first,
 * then any special parameters implied by the enclosing definition. The parameter count also drives
 * the context-free and multi-condition flags. An input port inside an action definition with no
 * non-data exiting flow teleports to that action's default success port.
 */
package com.cyderex.model.query.elements;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.cyderex.commons.dom4j.Elements;
import com.cyderex.model.FlowType;
import com.cyderex.model.OutputParameter;
import com.cyderex.model.ProjectType;
import com.cyderex.model.elements.MElements;
import com.cyderex.model.query.Explorer;

import java.util.List;

import org.dom4j.Element;

@DetailedElement("InputPortDefinition")
public class InputPortDefinitionDetailer extends AbstractSpecificDetailer {

	public InputPortDefinitionDetailer(Element inputPortDef, Explorer explorer) {
		super(inputPortDef, explorer);
	}
	
	@Override
	public boolean areOutputsSupported() {
		return true;
	}

	@Override
	protected List<OutputParameter> computeOutputs(Optional<Element>bindingFlow) {
		List<OutputParameter> outputs = Lists.newArrayList();
		// Port parameter types are left empty, and the parameter name serves as the label.
		for (Element par : Elements.elementIterable(elem, "PortDefinitionParameter")) {
			String id = par.attributeValue("id");
			String name = par.attributeValue("name");
			outputs.add(new OutputParameter.Builder(id).type("").label(name).build());
		}
		// Precondition: the port lies within some definition, otherwise Optional.get throws.
		Element def = MElements.getClosestDefinition(elem).get();
		for (SpecialParameter param : getImpliedInputParameters(def, explorer)) {
			outputs.add(param.toOutputParameter());
		}
		return outputs;
	}

	@Override
	public boolean isContextFree() {
		// Zero parameters make the port context free; more than one makes it multi-condition, as
		// in the method below.
		return Iterables.isEmpty(Elements.elementIterable(elem, "PortDefinitionParameter"));
	}

	@Override
	public boolean isMultiCondition() {
		if (Iterables.size(Elements.elementIterable(elem, "PortDefinitionParameter")) > 1) {
			return true;
		}
		return false;
	}

	@Override
	public Iterable<Element> getOutgoingTeleportTargets() {
		Element actionDef = MElements.getClosestActionDefinition(elem).orNull();
		if (actionDef != null) {
			boolean hasExitingChainFlows = !Iterables.isEmpty(
					explorer.intModel().getExitingFlows(elem, FlowType.NOT_DATA));
			if (!hasExitingChainFlows) {
				return ImmutableSet.of(explorer.intModel().getDefaultSuccessPortDefinition(actionDef));
			}
		}
		return ImmutableSet.of();
	}

	
	//------- Special Parameters


	private static final SpecialParameter PARAM_USERNAME =
			new SpecialParameter("username", "MUser.mUsername.single", "Username", false);
	private static final SpecialParameter PARAM_PASSWORD = 
			new SpecialParameter("password", "_User.password", "Password", false);
	
	/**
	 * On mobile projects, a definition that is the very same element as the model's login action
	 * definition also yields username and password. Other definitions and other project types
	 * imply no parameters.
	 */
	static List<SpecialParameter> getImpliedInputParameters(Element def, Explorer explorer) {
		if (explorer.getProjectType() == ProjectType.MOBILE) {
			Element loginActionDef = 
					explorer.asMobile().mobileModel().getLoginActionDefinition().orNull();
			if (def == loginActionDef) {
				return ImmutableList.of(PARAM_USERNAME, PARAM_PASSWORD);
			}
		}
		return ImmutableList.of();
	}

}
