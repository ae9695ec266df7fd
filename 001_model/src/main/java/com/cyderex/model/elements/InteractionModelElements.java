/*
 * Navigates an interaction model root, recognized by the local name WebModel, to its context
 * parameters and its views; every accessor first validates the root through checkArgument.
 */
package com.cyderex.model.elements;

import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.cyderex.commons.dom4j.Elements;
import com.cyderex.model.internal.elements.ElementClasses;

import org.dom4j.Element;

public class InteractionModelElements extends MElements {
	InteractionModelElements() { }

	public static boolean is(Element element) {
		return "WebModel".equals(element.getName());
	}

	public static void checkArgument(Element element) {
		doCheckArgument(is(element), element, "interaction model");
	}

	public static Iterable<Element> getContextParameters(Element intModel) {
		checkArgument(intModel);
		return Elements.elementIterable(intModel, "ContextParameter");
	}

	public static Iterable<Element> getViews(Element intModel) {
		checkArgument(intModel);
		// The view element names in ElementClasses.VIEWS are joined into one union expression, so
		// with names A and B the selector is "A|B" and a single call yields views of every kind.
		return Elements.selectElements(intModel, Joiner.on("|").join(ElementClasses.VIEWS));
	}

	public static Optional<Element> getAppView(Element intModel) {
		checkArgument(intModel);
		// dom4j element(name) gives the first matching child or null, so a model without an
		// AppView yields absent.
		return Optional.fromNullable(intModel.element("AppView"));
	}

	public static Iterable<Element> getServiceViews(Element intModel) {
		checkArgument(intModel);
		return Elements.elementIterable(intModel, "ServiceView");
	}

	public static Iterable<Element> getSiteViews(Element intModel) {
		checkArgument(intModel);
		return Elements.elementIterable(intModel, "SiteView");
	}

	public static Iterable<Element> getModuleViews(Element intModel) {
		checkArgument(intModel);
		return Elements.elementIterable(intModel, "ModuleView");
	}

}
