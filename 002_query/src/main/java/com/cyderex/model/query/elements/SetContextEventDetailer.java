/*
 * Describes SetContextEvent elements from the context parameters they reference. Inputs are named
 * event id, dot, parameter id, so the targeted session parameter is recovered by splitting at the
 * first dot. Outputs exist only in the OML realm and use the parameter id alone.
 * getAffectedSessionParameters reuses that naming. A teleport target is reported when the event
 * ends a chain inside an action definition.
 */
package com.cyderex.model.query.elements;

import com.google.common.base.Optional;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.cyderex.model.FlowType;
import com.cyderex.model.InputParameter;
import com.cyderex.model.ModelRealm;
import com.cyderex.model.OutputParameter;
import com.cyderex.model.TargetSessionParameter;
import com.cyderex.model.elements.MElements;
import com.cyderex.model.query.Explorer;
import com.cyderex.model.query.ParameterBindingInfo;

import java.util.List;

import org.dom4j.Element;

@DetailedElement("SetContextEvent")
public class SetContextEventDetailer extends AbstractSpecificDetailer {

    public SetContextEventDetailer(Element elem, Explorer explorer) {
        super(elem, explorer);
    }

    @Override
    public boolean areInputsSupported() {
        return true;
    }

    /**
     * Null inputs are accepted only when the reset attribute is exactly true, so a missing
     * attribute means false.
     */
    @Override
    public boolean areNullInputsAccepted() {
        return "true".equals(elem.attributeValue("reset"));
    }

    /**
     * A class-typed parameter yields one input per key attribute of its domain class, and any
     * other parameter yields one untyped input. Example: event e1 with parameter p1 of a class
     * keyed by k1 gives e1.p1.k1, or e1.p1 when the key is implied.
     */
    @Override
    protected List<InputParameter> computeInputs(Optional<Element> bindingFlow) {
        List<InputParameter> inputs = Lists.newArrayList();
        String eventId = elem.attributeValue("id");
        for (Element param : explorer.getByIds(elem, "contextParameters")) {
            String paramId = param.attributeValue("id");
            if ("class".equals(param.attributeValue("type"))) {
                Element dclass = explorer.getById(param, "class");
                for (Element keyAttribute : explorer.domainModel().getKeyAttributes(dclass)) {
                    String name = eventId + "." + paramId;
                    if (!explorer.intModel().isImpliedKeyDomainContextParameter(param)) {
                        name += "." + keyAttribute.attributeValue("id");
                    }
                    // The type comes from the domain model for the key attribute.
                    String type = explorer.domainModel().getAssignableTypeExpression(dclass, keyAttribute, true, true);
                    String label = param.attributeValue("name") + "." + explorer.domainModel().getLabel(keyAttribute);
                    inputs.add(new InputParameter.Builder(name).refId(keyAttribute.attributeValue("id")).type(type).label(label).build());
                }
            } else {
                inputs.add(new InputParameter.Builder(eventId + "." + paramId).refId(paramId).label(param.attributeValue("name")).build());
            }
        }
        return inputs;
    }

    /**
     * In the OML realm no session parameter is targeted, and elsewhere the target is derived from
     * the input name.
     */
    @Override
    public Optional<TargetSessionParameter> getInputTargetSessionParameter(String parameterName) {
        if (MElements.getEnclosingModelRealm(elem) == ModelRealm.OML) {
            return Optional.absent();
        }
        return doGetInputTargetSessionParameter(parameterName);
    }

    private Optional<TargetSessionParameter> doGetInputTargetSessionParameter(String parameterName) {
        // limit(2) keeps everything after the first dot, so e1.p1.k1 gives p1.k1. A name without a
        // dot yields one part, and Iterables.get then throws IndexOutOfBoundsException.
        String sessionParamName = Iterables.get(Splitter.on('.').limit(2).split(parameterName), 1);
        // Append is true only when the mode property equals true, and an absent property gives
        // false.
        boolean append = "true".equals(MElements.getPropertyValue(elem, "mode").orNull());
        return Optional.of(new TargetSessionParameter(sessionParamName, append));
    }

    /**
     * Outputs are offered only in the OML realm, the same realm where
     * getInputTargetSessionParameter returns absent.
     */
    @Override
    public boolean areOutputsSupported() {
        if (MElements.getEnclosingModelRealm(elem) == ModelRealm.OML) {
            return true;
        }
        return false;
    }

    /**
     * Follows computeInputs but drops the event id and joins the key id with an underscore, so p1
     * with key k1 gives p1_k1. No type is set.
     */
    @Override
    protected List<OutputParameter> computeOutputs(Optional<Element> bindingFlow) {
        List<OutputParameter> outputs = Lists.newArrayList();
        for (Element param : explorer.getByIds(elem, "contextParameters")) {
            String paramId = param.attributeValue("id");
            if ("class".equals(param.attributeValue("type"))) {
                Element dclass = explorer.getById(param, "class");
                for (Element keyAttribute : explorer.domainModel().getKeyAttributes(dclass)) {
                    String name = paramId;
                    if (!explorer.intModel().isImpliedKeyDomainContextParameter(param)) {
                        name +=  "_" + keyAttribute.attributeValue("id");
                    }
                    String label = param.attributeValue("name") + "." + explorer.domainModel().getLabel(keyAttribute);
                    outputs.add(new OutputParameter.Builder(name).refId(keyAttribute.attributeValue("id")).label(label).build());
                }
            } else {
                outputs.add(new OutputParameter.Builder(paramId).refId(paramId).label(param.attributeValue("name")).build());
            }
        }
        return outputs;
    }

    /**
     * On reset, every input from computeInputs contributes its session name. Otherwise only the
     * target parameters in the binding infos of incoming flows contribute. The OML realm check is
     * bypassed here, and duplicate names are kept.
     */
    @Override
    public List<String> getAffectedSessionParameters() {
        List<String> sessionParams = Lists.newArrayList();
        if ("true".equals(elem.attributeValue("reset"))) {
            // computeInputs ignores its binding flow, so absent is passed.
            for (InputParameter inputParam : computeInputs(Optional.absent())) {
                Optional<TargetSessionParameter> sessionParam = doGetInputTargetSessionParameter(inputParam.getName());
                if (sessionParam.isPresent()) {
                    sessionParams.add(sessionParam.get().getName());
                }
            }
            return sessionParams;
        }
        for (Element flow : MElements.getIncomingFlows(elem)) {
            for (ParameterBindingInfo bindingInfo : explorer.intModel().getParameterBindingInfos(flow)) {
                Optional<TargetSessionParameter> sessionParam = doGetInputTargetSessionParameter(bindingInfo.getTargetParam());
                if (sessionParam.isPresent()) {
                    sessionParams.add(sessionParam.get().getName());
                }
            }
        }
        return sessionParams;
    }

    /**
     * Inside an action definition, an event that is entered by non-data flows and left by none
     * teleports to the action's default success port definition. In every other case the set is
     * empty.
     */
    @Override
    public Iterable<Element> getOutgoingTeleportTargets() {
        Element actionDef = MElements.getClosestActionDefinition(elem).orNull();
        if (actionDef != null) {
            boolean hasEnteringChainFlows = !Iterables.isEmpty(explorer.intModel().getEnteringFlows(elem, FlowType.NOT_DATA));
            boolean hasExitingChainFlows = !Iterables.isEmpty(explorer.intModel().getExitingFlows(elem, FlowType.NOT_DATA));
            if (hasEnteringChainFlows && !hasExitingChainFlows) {
                return ImmutableSet.of(explorer.intModel().getDefaultSuccessPortDefinition(actionDef));
            }
        }
        return ImmutableSet.of();
    }

}
