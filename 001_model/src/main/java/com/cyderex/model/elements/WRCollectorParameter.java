/*
 * Recognises Parameter elements, the kind listed under both chain and page collectors, by exact
 * tag name, and offers a guard built on that check.
 */
package com.cyderex.model.elements;

import org.dom4j.Element;

public class WRCollectorParameter extends MElements {

    WRCollectorParameter() {
    }

    public static boolean is(Element wrCollParam) {
        return "Parameter".equals(wrCollParam.getName());
    }

    public static void checkArgument(Element wrCollParam) {
        doCheckArgument(is(wrCollParam), wrCollParam, "synthetic collector parameter");
    }
}
