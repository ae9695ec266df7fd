/*
 * Recognizes interaction flow components, meaning elements that pass either the chain or the panel
 * component test, and reads their builtin status and type. Both readers first validate the element
 * with checkArgument.
 */
package com.cyderex.model.elements;

import com.cyderex.model.internal.elements.ElementClasses;

import org.dom4j.Element;

public class IFComponentElements extends MElements {
	IFComponentElements() { }
	
	public static boolean is(Element element) {
		return  ChainComponentElements.is(element) ||
				PanelComponentElements.is(element);
	}

	public static void checkArgument(Element element) {
		doCheckArgument(is(element), element, "interaction flow component");
	}

	public static boolean isBuiltin(final Element ifComp) {
		checkArgument(ifComp);
		// Builtin means the local name appears in any of the three builtin name sets; any other
		// name counts as custom.
		return (ElementClasses.BUILTIN_CHAIN_COMPONENTS.contains(ifComp.getName())) ||
				(ElementClasses.BUILTIN_PANEL_COMPONENTS.contains(ifComp.getName())) ||
				(ElementClasses.BUILTIN_AMBIGUOUS_COMPONENTS.contains(ifComp.getName()));
	}

	public static String getType(final Element ifComp) {
		checkArgument(ifComp);
		return ifComp.getName();
	}
}
