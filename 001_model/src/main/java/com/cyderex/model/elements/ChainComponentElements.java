/*
 * Decides whether an element is a chain component and answers two name-based questions about one
 * that is.
 */
package com.cyderex.model.elements;

import com.cyderex.model.internal.elements.ElementClasses;

import org.dom4j.Element;

public class ChainComponentElements extends IFComponentElements {

    protected ChainComponentElements() {} 
    
    public static boolean is(Element element) {
		if (OperationElements.is(element)
				|| FloatingEventElements.is(element)
				|| ElementClasses.BUILTIN_CHAIN_COMPONENTS.contains(element
						.getName())) {
			return true;
		} else if (ElementClasses.BUILTIN_AMBIGUOUS_COMPONENTS.contains(element
                .getName())) {
			Element parent = doGetMeaningfulParent(element);
			return parent != null && !PanelElements.is(parent);
        }
        return false;
    }
    
    public static void checkArgument(Element element) {
        doCheckArgument(is(element), element, "chain component");
    }

    public static boolean isBuiltin(Element chainComp) {
        checkArgument(chainComp);
		// Matches both name sets, so an ambiguous component that passed checkArgument always
		// counts as built-in. Operations and floating events count only if their names also appear
		// in one of the sets.
		return ElementClasses.BUILTIN_CHAIN_COMPONENTS
				.contains(chainComp.getName())
				|| ElementClasses.BUILTIN_AMBIGUOUS_COMPONENTS
						.contains(chainComp.getName());
    }

    public static boolean isSidePlaceable(Element chainComp) {
        checkArgument(chainComp);
		return ElementClasses.SIDE_CHAIN_COMPONENTS
                .contains(chainComp.getName());
    }
}
