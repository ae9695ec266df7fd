/*
 * Answers detail queries for Module elements. A module is never history. It is context-free or
 * multi-condition only when it is a panel component, and the answer depends on how many flows the
 * interaction model shows entering it.
 */
package com.cyderex.model.query.elements;

import com.google.common.collect.Iterables;
import com.cyderex.model.elements.PanelComponentElements;
import com.cyderex.model.query.Explorer;

import org.dom4j.Element;

@DetailedElement("Module")
public class ModuleDetailer extends AbstractSpecificDetailer {

    public ModuleDetailer(Element elem, Explorer explorer) {
        super(elem, explorer);
    }

    @Override
    public boolean isHistory() {
        return false;
    }

    /**
     * A panel-component module is context-free only when no flow enters it, and any other module
     * never is.
     */
    @Override
    public boolean isContextFree() {
        if (PanelComponentElements.is(elem)) {
            Iterable<Element> enteringFlows = explorer.intModel().getEnteringFlows(elem);
            return Iterables.isEmpty(enteringFlows);
        } else {
            return false;
        }
    }

    /**
     * Example: two entering flows give size 2, so the module counts as multi-condition, while zero
     * or one entering flow does not.
     */
    @Override
    public boolean isMultiCondition() {
        if (PanelComponentElements.is(elem)) {
            Iterable<Element> enteringFlows = explorer.intModel().getEnteringFlows(elem);
            if (Iterables.size(enteringFlows) > 1) {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

}
