/*
 * Classifies dom4j elements as port definitions by looking up their tag name in the ElementClasses
 * sets, then sorts them into input and output kinds. Both of those queries run the general
 * port-definition guard first.
 */
package com.cyderex.model.elements;

import com.cyderex.model.internal.elements.ElementClasses;

import org.dom4j.Element;

public class PortDefinitionElements extends ChainComponentElements {

    PortDefinitionElements() {
    }

    public static boolean is(Element portDefinition) {
        return ElementClasses.PORT_DEFINITIONS.contains(portDefinition.getName());
    }

    public static void checkArgument(Element portDefinition) {
        doCheckArgument(is(portDefinition), portDefinition, "port definition");
    }


    /**
     * Rejects an element that is not a port definition through checkArgument before the input set
     * is consulted; only INPUT_PORT_DEFINITIONS membership decides the answer.
     */
    public static boolean isInput(Element portDef) {
        checkArgument(portDef);

        return ElementClasses.INPUT_PORT_DEFINITIONS.contains(portDef.getName());
    }

    public static boolean isOutput(Element portDef) {
        checkArgument(portDef);

        return ElementClasses.OUTPUT_PORT_DEFINITIONS.contains(portDef.getName());
    }

}
