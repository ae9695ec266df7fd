/*
 * Base class for detailers, which answer queries about one model element together with the
 * explorer used to resolve references and evaluate scripts. The defaults describe an element with
 * no inputs, outputs, session parameters, teleport links or bundle entries. Subclasses override
 * areInputsSupported or areOutputsSupported together with computeInputs or computeOutputs.
 * getInputs and getOutputs check the matching flag, ask for the computed parameter objects and
 * turn each one into an InputParameter or OutputParameter dom4j element. The three
 * panel-propagation queries throw unless a subclass overrides them.
 */
package com.cyderex.model.query.elements;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.cyderex.model.InputParameter;
import com.cyderex.model.OutputParameter;
import com.cyderex.model.TargetSessionParameter;
import com.cyderex.model.elements.MElements;
import com.cyderex.model.query.Explorer;

import java.util.List;
import java.util.Map;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

public abstract class AbstractDetailer {

	protected final Element elem;
	protected final Explorer explorer;

	protected AbstractDetailer(Element elem, Explorer explorer) {
		// Both collaborators are required, and a null makes the constructor throw
		// NullPointerException.
		this.elem = Preconditions.checkNotNull(elem);
		this.explorer = Preconditions.checkNotNull(explorer);
	}

	public boolean isEntranceSupported() {
		// An entrance needs both a position the model allows as an entrance and input support;
		// with the default areInputsSupported the answer is false.
		if (MElements.isPossibleEntrance(elem)) {
			if (areInputsSupported()) {
				return true;
			}
		}
		return false;
	}

	public boolean areInputsSupported() {
		return false;
	}

	public List<Element> getInputs(Optional<Element> bindingFlow) {
		// Callers should check areInputsSupported first, because this throws even where
		// computeInputs would return an empty list.
		if (! areInputsSupported()) {
			throw new UnsupportedOperationException(String.format("Element does not support inputs - %s",elem));
		}
		final List<InputParameter> inputs = computeInputs(bindingFlow);
		final List<Element> elements = Lists.newArrayListWithExpectedSize(inputs.size());
		// The shared root is not returned; it carries the acceptNull flag, which consumers can
		// read from the parent of each returned element.
		final Element root = new DefaultElement("InputParameters");
		if (areNullInputsAccepted()) {
			root.addAttribute("acceptNull", "true");
		}
		// Elements keep the order of computeInputs.
		for (InputParameter input : inputs) {
			Element element = toInputParameterElement(input);
			root.add(element); // each parameter element gets the common root as parent
			elements.add(element);
		}
		return elements;
	}

	private static Element toInputParameterElement(InputParameter input) {
		Element elem = new DefaultElement("InputParameter");
		elem.addAttribute("name", input.getName());
		// Optional values are written only when present, so a missing value leaves no attribute
		// instead of an empty one.
		if (input.getType().isPresent()){
			elem.addAttribute("type",input.getType().get());
		}
		if (input.getLabel().isPresent()) {
			elem.addAttribute("label",input.getLabel().get());
		}
		if (input.getRefId().isPresent()) {
			elem.addAttribute("refId",input.getRefId().get());
		}
		// A non-passthrough parameter is marked hideFigure="true"; a passthrough parameter gets no
		// such attribute.
		if (input.isNonPassthrough()) {
			elem.addAttribute("hideFigure","true");
		}
		if (input.isMandatory()) {
			elem.addAttribute("mandatory","true");
		}
		return elem;
	}

	/**
	 * Subclasses return true to set acceptNull on the InputParameters root built by getInputs.
	 */
	protected boolean areNullInputsAccepted() {
		return false;
	}

	/**
	 * Called only from getInputs after the supported check; subclasses that enable inputs override
	 * it, otherwise the list is empty.
	 */
	protected List<InputParameter> computeInputs(Optional<Element> bindingFlow) {
		return ImmutableList.of();
	}

	public Optional<TargetSessionParameter> getInputTargetSessionParameter(
			String parameterName) {                                                                                           
		return Optional.absent();
	}

	public boolean areOutputsSupported() {
		return false;
	}

	public List<Element> getOutputs(Optional<Element> bindingFlow) {
		if (! areOutputsSupported()) {
			throw new UnsupportedOperationException(String.format("Element does not support outputs - %s",elem));
		}
		final List<OutputParameter> outputs = computeOutputs(bindingFlow);
		final List<Element> elements = Lists.newArrayListWithExpectedSize(outputs.size());
		// Unlike in getInputs, the OutputParameters root never gets acceptNull, and output
		// elements carry no mandatory attribute.
		final Element root = new DefaultElement("OutputParameters");
		for (OutputParameter output : outputs) {
			final Element element = toOutputParameterElement(output);
			root.add(element); // each parameter element gets the common root as parent
			elements.add(element);
		}
		return elements;
	}

	private static Element toOutputParameterElement(OutputParameter output) {
		Element elem = new DefaultElement("OutputParameter");
		elem.addAttribute("name", output.getName());
		if (output.getType().isPresent()) {
			elem.addAttribute("type", output.getType().get());
		}
		if (output.getLabel().isPresent()) {
			elem.addAttribute("label", output.getLabel().get());
		}
		if (output.getRefId().isPresent()) {
			elem.addAttribute("refId", output.getRefId().get());
		}
		if (output.isNonPassthrough()) {
			elem.addAttribute("hideFigure","true");
		}
		return elem;                             
	}

	/**
	 * Called only from getOutputs after the supported check, so an override has effect only when
	 * areOutputsSupported is true.
	 */
	protected List<OutputParameter> computeOutputs(Optional<Element> bindingFlow) {
		return ImmutableList.of();
	}

	public Optional<String> getOutputSourceSessionParameter(
			String parameterName) {
		return Optional.absent();
	}

	public List<String> getAffectedSessionParameters() {
		return ImmutableList.of();
	}

	public Iterable<Element> getOutgoingTeleportTargets() {                        
		return ImmutableSet.of();
	}

	public Iterable<Element> getIncomingTeleportSources() {
		return ImmutableSet.of();
	}

	public boolean hasOutgoingImplicitFlow() {                              
		return false;
	}

	/**
	 * The history, context-free and multi-condition queries have no default answer; subclasses
	 * override them, as ActionDetailer does.
	 */
	public boolean isHistory() {
		throw new UnsupportedOperationException(String.format(
				"Element does not belong to any panel propagation class - %s",
				elem));
	}

	public boolean isContextFree() {
		throw new UnsupportedOperationException(String.format(
				"Element does not belong to any panel propagation class - %s",
				elem));
	}

	public boolean isMultiCondition() {
		throw new UnsupportedOperationException(String.format(
				"Element does not belong to any panel propagation class - %s",
				elem));
	}

	public Map<String, String> getBundle() {
		return ImmutableMap.of();
	}
}
