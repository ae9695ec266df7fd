/*
 * Details ErrorPortDefinition elements with behaviour inherited from
 * AbstractOutputPortDefinitionDetailer; Detailers builds it reflectively under its annotated name.
 */
package com.cyderex.model.query.elements;

import com.cyderex.model.query.Explorer;

import org.dom4j.Element;

@DetailedElement("ErrorPortDefinition")
public class ErrorPortDefinitionDetailer extends AbstractOutputPortDefinitionDetailer {
	
	public ErrorPortDefinitionDetailer(Element errorPortDef, Explorer explorer) {
		super(errorPortDef, explorer);
	}

}
