/*
 * Recognises WRPageCollector elements and lists their Parameter elements, the same kind that chain
 * collectors list. getParameters guards its argument before iterating.
 */
package com.cyderex.model.elements;

import com.cyderex.commons.dom4j.Elements;

import org.dom4j.Element;

public class WRPageCollectorElements extends PanelComponentElements {

    WRPageCollectorElements() {
    }

    public static boolean is(Element wrPageColl) {
        return "WRPageCollector".equals(wrPageColl.getName());
    }

    public static void checkArgument(Element wrPageColl) {
        doCheckArgument(is(wrPageColl), wrPageColl, "synthetic page collector");
    }


    public static Iterable<Element> getParameters(Element wrPageColl) {
        checkArgument(wrPageColl);

        return Elements.elementIterable(wrPageColl, "Parameter");
    }

}
