/*
 * Base for panel detailers. Panels declare both inputs and outputs as supported but keep the empty
 * computeInputs and computeOutputs defaults, so the lists are empty unless a subclass computes
 * them.
 */
package com.cyderex.model.query.elements;

import com.cyderex.model.query.Explorer;

import org.dom4j.Element;

abstract class AbstractPanelDetailer extends AbstractViewContainerDetailer {

	protected AbstractPanelDetailer(Element panel,
			Explorer explorer) {
		super(panel,explorer);
	}

	@Override
	public boolean areInputsSupported() {
		return true;
	}

	@Override
	public boolean areOutputsSupported() {
		return true;
	}

}
