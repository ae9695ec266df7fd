/*
 * Registers SuccessPortDefinition elements with the output-port-definition detailer, which
 * supplies all of their behaviour unchanged.
 */
package com.cyderex.model.query.elements;

import com.cyderex.model.query.Explorer;

import org.dom4j.Element;

@DetailedElement("SuccessPortDefinition")
public class SuccessPortDefinitionDetailer extends AbstractOutputPortDefinitionDetailer {

    public SuccessPortDefinitionDetailer(Element successPortDef, Explorer explorer) {
        super(successPortDef, explorer);
    }

}
