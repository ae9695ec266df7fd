/*
 * Recognises WRChainCollector elements by their exact tag name and lists their Parameter elements,
 * the kind that WRCollectorParameter recognises. getParameters guards its argument before
 * iterating.
 */
package com.cyderex.model.elements;

import com.cyderex.commons.dom4j.Elements;

import org.dom4j.Element;

public class WRChainCollectorElements extends ChainComponentElements {

    WRChainCollectorElements() {
    }

    public static boolean is(Element wrChainColl) {
        return "WRChainCollector".equals(wrChainColl.getName());
    }

    public static void checkArgument(Element wrChainColl) {
        doCheckArgument(is(wrChainColl), wrChainColl, "synthetic chain collector");
    }


    public static Iterable<Element> getParameters(Element wrChainColl) {
        checkArgument(wrChainColl);

        return Elements.elementIterable(wrChainColl, "Parameter");
    }

}
