/*
 * Answers detail queries for OutputPortDefinition elements by counting their direct
 * PortDefinitionParameter children.
 */
package com.cyderex.model.query.elements;

import com.google.common.collect.Iterables;
import com.cyderex.commons.dom4j.Elements;
import com.cyderex.model.query.Explorer;

import org.dom4j.Element;

@DetailedElement("OutputPortDefinition")
public class OutputPortDefinitionDetailer extends AbstractOutputPortDefinitionDetailer {

    public OutputPortDefinitionDetailer(Element outputPortDef, Explorer explorer) {
        super(outputPortDef, explorer);
    }

    /**
     * A definition with no parameter children needs no context.
     */
    @Override
    public boolean isContextFree() {
        return Iterables.isEmpty(Elements.elementIterable(elem, "PortDefinitionParameter"));
    }

    /**
     * Example: two parameter children give size 2, so the definition is multi-condition, while one
     * or none is not.
     */
    @Override
    public boolean isMultiCondition() {
        if (Iterables.size(Elements.elementIterable(elem, "PortDefinitionParameter")) > 1) {
            return true;
        }
        return false;
    }

}
