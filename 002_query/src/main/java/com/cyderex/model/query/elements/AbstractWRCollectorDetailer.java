/*
 * Base for collector detailers whose parameters serve as both inputs and outputs. Subclasses
 * supply the parameter elements through enumerateParameters. Each element becomes a parameter
 * named by its model id and labelled by its model name, in enumeration order, so the input and
 * output lists match one to one.
 */
package com.cyderex.model.query.elements;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.cyderex.model.InputParameter;
import com.cyderex.model.OutputParameter;
import com.cyderex.model.elements.MElements;
import com.cyderex.model.query.Explorer;

import java.util.List;

import org.dom4j.Element;

abstract class AbstractWRCollectorDetailer extends AbstractSpecificDetailer {

	public AbstractWRCollectorDetailer(Element collector, Explorer explorer) {
		super(collector, explorer);
	}

	@Override
	public boolean areInputsSupported() {
		return true;
	}

	@Override
	protected List<InputParameter> computeInputs(
			Optional<Element> bindingFlow) {
		List<InputParameter> inputs = Lists.newArrayList();
		for (Element par : enumerateParameters(elem)) {
			String id = MElements.getId(par);
			String name = MElements.getName(par);
			inputs.add(new InputParameter.Builder(id).type("")
					.label(name).build());
		}
		return inputs;
	}

	@Override
	public boolean areOutputsSupported() {
		return true;
	}

	@Override
	protected List<OutputParameter> computeOutputs(
			Optional<Element> bindingFlow) {
		List<OutputParameter> outputs = Lists.newArrayList();
		for (Element par : enumerateParameters(elem)) {
			String id = MElements.getId(par);
			String name = MElements.getName(par);
			outputs.add(new OutputParameter.Builder(id).type("")
					.label(name).build());
		}
		return outputs;
	}
	
	/**
	 * Called again on every getInputs or getOutputs call, so the two lists match only if it yields
	 * the same elements in the same order each time.
	 */
	protected abstract Iterable<Element> enumerateParameters(Element collector);

}
