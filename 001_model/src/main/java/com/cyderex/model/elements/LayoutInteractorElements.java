package com.cyderex.model.elements;

import com.google.common.base.Optional;
import com.cyderex.model.internal.elements.ElementClasses;
import com.cyderex.model.problems.MalformedModelException;

import org.dom4j.Element;

/**
 * Interactors are layout items that reference an interaction model element through a type-specific
 * attribute.
 */
public class LayoutInteractorElements extends LayoutItemElements {
	LayoutInteractorElements() { }
	
	public static boolean is(Element element) {
		return ElementClasses.LAYOUT_INTERACTORS.contains(element.getQName());
	}

	public static void checkArgument(Element element) {
		doCheckArgument(is(element), element, "layout interaction item");
	}
	
	/**
	 * Returns the raw reference value, which may be null for every type except an event with no
	 * "event" attribute.
	 */
	public static String getInteractionElementRef(Element layoutInteractor) {
		checkArgument(layoutInteractor);
		String refAttrName;
		// Fragments are not among the interactors, so checkArgument rejects them.
		if (LayoutComponentElements.is(layoutInteractor)) {
			refAttrName = "componentId";
		} else if (LayoutAttributeElements.is(layoutInteractor)) {
			refAttrName = "attribute";
		} else if (LayoutFieldElements.is(layoutInteractor)) {
			refAttrName = "field";
		} else if (LayoutEventElements.is(layoutInteractor)) { 
			refAttrName = "event";
		} else if (LayoutSubPageElements.is(layoutInteractor)) {
			refAttrName = "pageId";
		} else if (LayoutModuleElements.is(layoutInteractor)) {
			refAttrName = "moduleId";
		} else {
			// Should be impossible!
			throw new AssertionError("All layout interactor types should be handled");
		}
		String ref = layoutInteractor.attributeValue(refAttrName);
		// Example: an unmapped event with eventType "click" yields "event_click"; if eventType is
		// also missing the result is "event_null".
		if (ref == null && LayoutEventElements.is(layoutInteractor)) {
			// Event without mapping produce event_XXX elements that
			// implicitly reference XXX event. It would be nice to refactor this to just use the XXX event explicitly
			// but this would require also various mods in layout manager...
			return "event_" + layoutInteractor.attributeValue("eventType");
		} else {
			return ref; 
		}
	}
	
	/**
	 * Each lookup returns absent rather than throwing when the referenced id cannot be resolved.
	 */
	public static Optional<Element> getPage(Element layoutInteractor) {
		checkArgument(layoutInteractor);
		return getByIdOptional(layoutInteractor, "pageId");
	}
	
	public static Optional<Element> getViewComponent(Element layoutInteractor) {
		checkArgument(layoutInteractor);
		return getByIdOptional(layoutInteractor, "componentId");
	}
	
	public static Optional<Element> getModule(Element layoutInteractor) {
		checkArgument(layoutInteractor);
		return getByIdOptional(layoutInteractor, "moduleId");
	}
	
	/**
	 * A component reference that cannot be resolved propagates MalformedModelException, while
	 * attribute, field and event lookups fall back to absent.
	 */
	public static Optional<Element> getInteractionElement(Element layoutInteractor) {
		checkArgument(layoutInteractor);
		if (LayoutComponentElements.is(layoutInteractor)) {
			return Optional.of(getById(layoutInteractor, "componentId"));
		} else {
			// Attribute and field lookups use the throwing getById; the catch below turns a
			// dangling reference into absent.
			try {
				if (LayoutAttributeElements.is(layoutInteractor)) {
					return Optional.of(getById(layoutInteractor, "attribute"));
				} else if (LayoutFieldElements.is(layoutInteractor)) {
					return Optional.of(getById(layoutInteractor, "field"));
				} else if (LayoutEventElements.is(layoutInteractor)) { 
					return getByIdOptional(layoutInteractor, "event");
				}
			} catch (MalformedModelException e) {
				// Layout element can temporarily reference a non-existing component,
				// ignore, should be handled by validation.
				return Optional.absent();
			}
			
		}
		// Sub-page and module references are resolved strictly, so a dangling id throws.
		if (LayoutSubPageElements.is(layoutInteractor)) {
			return Optional.of(getById(layoutInteractor, "pageId"));
		} else if (LayoutModuleElements.is(layoutInteractor)) {
			return Optional.of(getById(layoutInteractor, "moduleId"));
		} else {
			// Should be impossible!
			throw new AssertionError("All layout interactor types should be handled");
		}
		
	}
}
