/*
 * Base for boundary event detailers: outputs are supported and are taken from the internal model's
 * output parameters of the nearest enclosing floating element, whatever binding flow is given.
 */
package com.cyderex.model.query.elements;

import com.google.common.base.Optional;
import com.cyderex.model.elements.MElements;
import com.cyderex.model.query.Explorer;

import java.util.List;

import org.dom4j.Element;

abstract class AbstractBoundaryEventDetailer extends AbstractSpecificDetailer {

	public AbstractBoundaryEventDetailer(Element boundaryEvent, Explorer explorer) {
		super(boundaryEvent, explorer);
	}

	@Override
	public boolean areOutputsSupported() {
		return true;
	}

	@Override
	public List<Element> getOutputs(Optional<Element> bindingFlow) {
		//outputs do not depend on binding flow
		Element owner = MElements.getClosestFloating(elem);
        // Overriding getOutputs itself bypasses AbstractDetailer's supported check, computeOutputs
        // and element building, so the model's elements are returned as they are.
        return explorer.intModel().getOutputParameters(owner); 
	}

}
