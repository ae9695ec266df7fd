/*
 * Details plug-in interface component elements and is created through
 * Detailers.createForPluginIFComponent. Each query looks up the component's type and reads,
 * through the explorer, the files or definition element registered for that type. Inputs and
 * outputs come from per-type templates evaluated with the element bound as "component". The
 * propagation flags and the label bundle come from optional scripts in the type definition. It
 * also derives implicit success and error teleport targets toward the enclosing action's default
 * ports, and on mobile projects lists the native plugins the type requires.
 */
package com.cyderex.model.query.elements;

import com.google.common.base.Optional;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.cyderex.commons.dom4j.Elements;
import com.cyderex.model.Constants;
import com.cyderex.model.FlowType;
import com.cyderex.model.ProjectType;
import com.cyderex.model.TargetSessionParameter;
import com.cyderex.model.elements.FlowElements;
import com.cyderex.model.elements.IFComponentElements;
import com.cyderex.model.elements.MElements;
import com.cyderex.model.query.Explorer;
import com.cyderex.model.query.mobile.MobileDetailerAnnex;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import org.dom4j.Element;

public class IFComponentDetailer extends AbstractComponentDetailer implements MobileDetailerAnnex {

	public IFComponentDetailer(Element ifComp, Explorer explorer) {
		super(ifComp, explorer);
	}

	@Override
	public boolean areInputsSupported() {
		return true;
	}

	@Override
	public List<Element> getInputs(Optional<Element> bindingFlow) {
		// The type's directory plus a fixed relative path locates the inputs template; the outputs
		// method below follows the same scheme.
		String type = IFComponentElements.getType(elem);
		File dir = explorer.ifComponentTypes().getDirectory(type);
		File templateFile = new File(dir, Constants.IF_COMPONENT_INPUTS_TEMPLATE_PATH);
		return evaluateInputsTemplate(templateFile, "component", bindingFlow);
	}

	@Override
	public Optional<TargetSessionParameter> getInputTargetSessionParameter(String parameterName) {
		return Optional.absent();
	}

	@Override
	public boolean areOutputsSupported() {
		return true;
	}

	@Override
	public List<Element> getOutputs(Optional<Element> bindingFlow) {
		String type = IFComponentElements.getType(elem);
		File dir = explorer.ifComponentTypes().getDirectory(type);
		File templateFile = new File(dir, Constants.IF_COMPONENT_OUTPUTS_TEMPLATE_PATH);
		return evaluateOutputsTemplate(templateFile, "component", bindingFlow);
	}

	@Override
	public Iterable<Element> getOutgoingTeleportTargets() {
		// A component outside any action definition has no default ports to fall back on.
		Element actionDef = MElements.getClosestActionDefinition(elem).orNull();
		if (actionDef == null) {
			return ImmutableSet.of();
		}
		Iterable<Element> outgoingFlows = MElements.getOutgoingFlows(
				elem, FlowType.SUCCESS, FlowType.ERROR);
		String type = IFComponentElements.getType(elem);
		Element def = explorer.ifComponentTypes().getDefinition(type);
		// Only the literal attribute value "true" enables a flow kind; a missing attribute counts
		// as false.
		boolean successFlowSource = "true".equals(def.attributeValue("successFlowSource"));
		boolean errorFlowSource = "true".equals(def.attributeValue("errorFlowSource"));
		boolean hasSuccess = false;
		boolean hasError = false;
		// Only flows whose code is null or empty count as the catch-all success or error flow,
		// since coded flows handle specific outcomes and leave the default path open. The loop
		// stops as soon as both kinds are found.
		for (Element flow : outgoingFlows) {
			FlowType flowType = FlowElements.getType(flow);
			if (!hasSuccess && flowType == FlowType.SUCCESS &&
					Strings.isNullOrEmpty(flow.attributeValue("code"))) {
				hasSuccess = true;
			}
			if (!hasError && flowType == FlowType.ERROR &&
					Strings.isNullOrEmpty(flow.attributeValue("code"))) {
				hasError = true;
			}
			if (hasSuccess && hasError) {
				break;
			}
		}
		if (!successFlowSource && !errorFlowSource) {
			return ImmutableSet.of();
		}
		// Example: a type that is both a success and an error source, with one uncoded success
		// flow and no error flow, yields only the default error port definition.
		Set<Element> result = Sets.newHashSetWithExpectedSize(2);
		if (successFlowSource && !hasSuccess) {
			result.add(
					explorer.intModel().getDefaultSuccessPortDefinition(actionDef));
		}
		if (errorFlowSource && !hasError) {
			result.add(
					explorer.intModel().getDefaultErrorPortDefinition(actionDef));
		}
		return result;
	}

	@Override
	public Optional<String> getOutputSourceSessionParameter(String parameterName) {
		// Example: for a GetContext component the parameter "ctx.user.name" maps to session
		// parameter "user.name", because limit(2) keeps the later dots. A name with no dot has no
		// second part, and Iterables.get throws IndexOutOfBoundsException.
		if ("GetContext".equals(elem.getName())) {
			// the session parameter is the part after the first dot
			return Optional.of(Iterables.get(
					Splitter.on('.').limit(2).split(parameterName), 1));
		}
		return Optional.absent();
	}

	@Override
	public List<String> getAffectedSessionParameters() {
		return ImmutableList.of();
	}

	//------- Propagation classes

	@Override
	public boolean isHistory() {
		return doTestPropagationClass("IsHistoryComponent", false);
	}

	@Override
	public boolean isContextFree() {
		return doTestPropagationClass("IsContextFreeComponent", false);
	}

	@Override
	public boolean isMultiCondition() {
		return doTestPropagationClass("IsMultiConditionComponent", false);
	}

	/**
	 * Runs the named script of the type definition with the element bound as "component" and reads
	 * the result through its string form, so only a result printing as "true" in any letter case
	 * yields true. An absent script returns defaultResult, and any evaluation failure, including a
	 * null result, is rethrown naming the type, the tag and the element.
	 */
	private boolean doTestPropagationClass(String scriptTagName, boolean defaultResult) {
		assert scriptTagName != null;
		String ifComponentType = IFComponentElements.getType(elem);
		String scriptText = doGetDefinitionScript(ifComponentType, scriptTagName);
		if (scriptText == null) {
			return defaultResult;
		}
		Map<String, ?> vars = ImmutableMap.of("component", elem);
		try {
			Object result = explorer.evaluateScript(scriptText, vars);
			return Boolean.valueOf(result.toString());
		} catch (Exception e) {
			throw new RuntimeException(String.format("Error running %s %s script - %s", 
					ifComponentType, scriptTagName, elem), e);
		}
	}

	@Override
	public Map<String,String> getBundle() {
		String ifComponentType = IFComponentElements.getType(elem);
		// The I18NLabels script must return a collection of maps. Each entry with a non-empty
		// "key" and a non-empty "message" becomes one bundle entry, and other entries are skipped.
		// Duplicate keys make build throw, and the outer catch wraps that failure.
		String scriptText = doGetDefinitionScript(ifComponentType, "I18NLabels");
		if (scriptText == null) {
			return ImmutableMap.of();
		}
		Map<String, ?> vars = ImmutableMap.of("component", elem);
		try {
			Object result = explorer.evaluateScript(scriptText, vars);
			ImmutableMap.Builder<String, String> bundle = ImmutableMap.builder();
			try {
				for (Object entry : (Collection<?>) result) {
					String key = (String) ((Map<?, ?>) entry).get("key");
					if (!Strings.isNullOrEmpty(key)) {
						String defaultMsg = (String) ((Map<?, ?>) entry).get("message");
						// discards null and empty values
						if (!Strings.isNullOrEmpty(defaultMsg)) {
							bundle.put(key, defaultMsg);
						}
					}
				}
			} catch (ClassCastException e) {
				throw new RuntimeException("Result must be a collection of maps, " +
						"each containing the key \"key\" with a string value and, " +
						"optionally, the key \"message\" with a string value", e);
			}
			return bundle.build();
		} catch (Exception e) {
			throw new RuntimeException(String.format("Error running %s I18n Labels script - %s", 
					ifComponentType, elem), e);
		}
	}

	@Nullable
	private String doGetDefinitionScript(String ifComponentType, String scriptTagName) {
		Element def = explorer.ifComponentTypes().getDefinition(ifComponentType);
		Element scriptElem = def.element(scriptTagName);
		return scriptElem != null ? scriptElem.getText() : null;
	}

	@Override
	public List<String> getRequiredNativePluginInstanceIdentifiers() {
		// Mirrors the event version; only the type registry and the script variable name differ.
		if (explorer.getProjectType() != ProjectType.MOBILE) {
			throw new UnsupportedOperationException("Native plugins require a mobile project");
		}
		String compType = IFComponentElements.getType(elem);
		Element def = explorer.ifComponentTypes().getDefinition(compType);
		List<String> result = Lists.newArrayList();
		for (Element requiredPlugin : 
			Elements.selectElements(def, "NativePlugins/RequiredPlugin")) {
			if (doEvaluateNativePluginRequirementCondition(requiredPlugin)) {
				result.add(requiredPlugin.attributeValue("localId"));
			}
		}
		return result;
	}
	
	private boolean doEvaluateNativePluginRequirementCondition(Element requiredPlugin) {
		Element scriptElem = requiredPlugin.element("RequirementCondition");
		if (scriptElem == null) {
			return true;
		}
		String scriptText = scriptElem.getText();
		return doEvaluateBooleanScript(scriptText, "component", requiredPlugin);
	}

}
