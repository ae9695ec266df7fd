/*
 * Recognises PatternConfiguration elements of a dom4j model tree by their exact tag name, and
 * offers a guard built on that check for code that needs one.
 */
package com.cyderex.model.elements;

import org.dom4j.Element;

public class PatternConfigurationElements extends MElements {

    PatternConfigurationElements() {
    }

    public static boolean is(Element configuration) {
        return "PatternConfiguration".equals(configuration.getName());
    }

    public static void checkArgument(Element configuration) {
        doCheckArgument(is(configuration), configuration, "pattern configuration");
    }
}
