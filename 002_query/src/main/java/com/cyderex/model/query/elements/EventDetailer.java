/*
 * Details plug-in event elements, whose behaviour comes from files and definitions stored per
 * event type. Detailers.createForPluginEvents builds it directly, outside the annotated registry.
 * Outputs come from evaluating the type's outputs template with the element bound as "event", and
 * no session parameters are read or affected. On mobile projects it lists the native plugins the
 * type needs, filtered by optional per-plugin condition scripts.
 */
package com.cyderex.model.query.elements;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.cyderex.commons.dom4j.Elements;
import com.cyderex.model.Constants;
import com.cyderex.model.ProjectType;
import com.cyderex.model.elements.EventElements;
import com.cyderex.model.query.Explorer;
import com.cyderex.model.query.mobile.MobileDetailerAnnex;

import java.io.File;
import java.util.List;

import org.dom4j.Element;

public class EventDetailer extends AbstractComponentDetailer implements MobileDetailerAnnex {

	public EventDetailer(Element event, Explorer explorer) {
		super(event, explorer);
	}

	@Override
	public boolean areOutputsSupported() {
		return true;
	}

	@Override
	public List<Element> getOutputs(Optional<Element> bindingFlow) {
		// The event type selects the directory that holds the outputs template; bindingFlow is
		// passed on to the template evaluation.
		String type = EventElements.getType(elem);
		File dir = explorer.eventTypes().getDirectory(type);
		File templateFile = new File(dir, Constants.EVENT_OUTPUTS_TEMPLATE_PATH);
		return evaluateOutputsTemplate(templateFile, "event", bindingFlow);
	}

	@Override
	public Optional<String> getOutputSourceSessionParameter(String parameterName) {
		return Optional.absent();
	}

	@Override
	public List<String> getAffectedSessionParameters() {
		return ImmutableList.of();
	}

	@Override
	public List<String> getRequiredNativePluginInstanceIdentifiers() {
		// Native plugin requirements apply only to mobile projects, so any other project type
		// throws here.
		if (explorer.getProjectType() != ProjectType.MOBILE) {
			throw new UnsupportedOperationException("Native plugins require a mobile project");
		}
		String eventType = EventElements.getType(elem);
		Element def = explorer.eventTypes().getDefinition(eventType);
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
		// A RequiredPlugin without a RequirementCondition is always required.
		if (scriptElem == null) {
			return true;
		}
		String scriptText = scriptElem.getText();
		return doEvaluateBooleanScript(scriptText, "event", requiredPlugin);
	}

	
	
}
