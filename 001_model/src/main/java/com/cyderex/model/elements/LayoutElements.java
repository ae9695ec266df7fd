/*
 * Finds the nearest enclosing panel, interactor, component, sub-page or module of a layout element
 * by walking up the dom4j parent chain. Each walk tests the element itself first and returns the
 * first match. It ends with absent at a boundary element or at the top of the tree.
 */
package com.cyderex.model.elements;

import com.google.common.base.Optional;
import com.cyderex.model.Constants;
import com.cyderex.model.internal.elements.ElementClasses;
import com.cyderex.model.problems.MalformedModelException;

import org.dom4j.Element;

public class LayoutElements extends MElements {
	LayoutElements() { }
	
	public static boolean is(Element element) {
		// An element belongs to the layout model if it is in the layout namespace or its qualified
		// name is one of the layout panel names.
		return Constants.LAYOUT_NS.equals(element.getNamespace())
				|| ElementClasses.LAYOUT_PANELS.contains(element.getQName());
	}

	public static void checkArgument(Element element) {
		doCheckArgument(is(element), element, "layout model member");
	}

	public static Element getClosestLayoutPanel(Element layoutElement) {
		checkArgument(layoutElement);
		Optional<Element> topPanel = getClosestTopPanel(layoutElement);
		if (!topPanel.isPresent()) {
			// Unlike the Optional searches below, a missing top panel is treated here as a
			// malformed model.
			throw new MalformedModelException(String.format("Layout element is not attached to a panel - %s", layoutElement));
		}
		return topPanel.get();
	}
	
	public static Optional<Element> getClosestLayoutInteractor(Element layoutElement) {
		checkArgument(layoutElement);
		Element elem = layoutElement;
		for ( ; elem != null; elem = elem.getParent()) {
			if (LayoutInteractorElements.is(elem)) {
				return Optional.of(elem);
			}
			// A panel bounds the walk, so no interactor above that panel is ever returned.
			if (PanelElements.is(elem)) {
				return Optional.absent();
			}
		}
		return Optional.absent();
	}
	
	public static Optional<Element> getClosestLayoutComponent(Element layoutElement) {
		checkArgument(layoutElement);
		Element elem = layoutElement;
		for ( ; elem != null; elem = elem.getParent()) {
			if (LayoutComponentElements.is(elem)) {
				return Optional.of(elem);
			}
			// Stopping at the first location keeps the walk inside the current location, and an
			// element that is itself a location yields absent at once.
			if (LayoutLocationElements.is(elem)) {
				return Optional.absent();
			}
		}
		return Optional.absent();
	}
	
	public static Optional<Element> getClosestLayoutSubPage(Element layoutElement) {
		checkArgument(layoutElement);
		Element elem = layoutElement;
		for ( ; elem != null; elem = elem.getParent()) {
			if (LayoutSubPageElements.is(elem)) {
				return Optional.of(elem);
			}
			if (LayoutLocationElements.is(elem)) {
				return Optional.absent();
			}
		}
		return Optional.absent();
	}
	
	public static Optional<Element> getClosestLayoutModule(Element layoutElement) {
		checkArgument(layoutElement);
		Element elem = layoutElement;
		for ( ; elem != null; elem = elem.getParent()) {
			if (LayoutModuleElements.is(elem)) {
				return Optional.of(elem);
			}
			if (LayoutLocationElements.is(elem)) {
				return Optional.absent();
			}
		}
		return Optional.absent();
	}
	
}
