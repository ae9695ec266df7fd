/*
 * Detailer for Area elements, which declares inputs and outputs as supported but computes none
 * itself, so getInputs and getOutputs return empty lists.
 */
package com.cyderex.model.query.elements;

import com.cyderex.model.query.Explorer;

import org.dom4j.Element;

@DetailedElement("Area")
public class AreaDetailer extends AbstractViewContainerDetailer {

	public AreaDetailer(Element area, Explorer explorer) {
		super(area, explorer);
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
