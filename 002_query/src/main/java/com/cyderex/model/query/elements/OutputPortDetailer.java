/*
 * Describes OutputPort elements. Their outputs come from the parameters of the port definition
 * they reference through the definition attribute. An implicit outgoing flow is reported whenever
 * no navigation flow leaves the port.
 */
package com.cyderex.model.query.elements;

import com.google.common.base.Optional;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.cyderex.commons.dom4j.Elements;
import com.cyderex.model.FlowType;
import com.cyderex.model.OutputParameter;
import com.cyderex.model.elements.MElements;
import com.cyderex.model.query.Explorer;

import java.util.List;

import org.dom4j.Element;

@DetailedElement("OutputPort")
public class OutputPortDetailer extends AbstractSpecificDetailer {

    public OutputPortDetailer(Element elem, Explorer explorer) {
        super(elem, explorer);
    }

    @Override
    public boolean areOutputsSupported() {
        return true;
    }

    /**
     * Builds one output per PortDefinitionParameter of the referenced definition, in document
     * order, and ignores the binding flow.
     */
    @Override
    protected List<OutputParameter> computeOutputs(Optional<Element> bindingFlow) {
        List<OutputParameter> outputs = Lists.newArrayList();
        Element outputPortDef = explorer.getById(elem, "definition");
        for (Element par : Elements.elementIterable(outputPortDef, "PortDefinitionParameter")) {
            String id = par.attributeValue("id");
            String name = par.attributeValue("name");
            // The type is always the empty string, and the label is the parameter's name
            // attribute.
            outputs.add(new OutputParameter.Builder(id).type("").label(name).build());
        }
        return outputs;
    }

    /**
     * Returns true exactly when the port has no outgoing navigation flows.
     */
    @Override
    public boolean hasOutgoingImplicitFlow() {
        Iterable<Element> outgoingFlows = MElements.getOutgoingFlows(elem, FlowType.NAVIGATION);
        return Iterables.isEmpty(outgoingFlows);
    }

}
