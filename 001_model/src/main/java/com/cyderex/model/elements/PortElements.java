/*
 * Recognises port elements by checking whether their tag name belongs to ElementClasses.PORTS, and
 * offers a guard built on that check.
 */
package com.cyderex.model.elements;

import com.cyderex.model.internal.elements.ElementClasses;

import org.dom4j.Element;

public class PortElements extends MElements {

    PortElements() {
    }

    public static boolean is(Element port) {
        return ElementClasses.PORTS.contains(port.getName());
    }

    public static void checkArgument(Element port) {
        doCheckArgument(is(port), port, "port");
    }

}
