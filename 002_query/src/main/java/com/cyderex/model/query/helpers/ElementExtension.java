package com.cyderex.model.query.helpers;

import org.dom4j.Element;

/**
 * Groovy extension methods for model elements, registered in
 * META-INF/groovy/org.codehaus.groovy.runtime.ExtensionModule, so they reach every element class,
 * whichever of them Groovy loaded first.
 */
public final class ElementExtension {

	private ElementExtension() {
	}

	/**
	 * Reads an attribute by subscript, as in component["eventOrder"]; a missing attribute reads as
	 * an empty string, so scripts can tokenize it.
	 */
	public static String getAt(Element self, String name) {
		// Never null, so script code like component["eventOrder"].tokenize() needs no null check.
		return self.attributeValue(name, "");
	}
}
