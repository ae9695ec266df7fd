/*
 * Lists the definitions held by a module view or module package, either all of them or by kind.
 * Each method first checks the container and then takes its child elements from
 * Elements.elementIterable. It keeps them either by an exact element name or through a filter
 * against a name set from ElementClasses.
 */
package com.cyderex.model.elements;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.cyderex.commons.dom4j.Elements;
import com.cyderex.model.internal.elements.ElementClasses;

import org.dom4j.Element;

public class DefinitionContainerElements extends MElements {

    DefinitionContainerElements() {} 
    
    public static boolean is(Element defContainer) {
        return ModuleViewElements.is(defContainer) || ModulePackageElements.is(defContainer);
    }
    
    public static void checkArgument(Element defContainer) {
        doCheckArgument(is(defContainer), defContainer, "definition container");
    }
    
	public static Iterable<Element> getDefinitions(
                Element defContainer) {
        checkArgument(defContainer);
		// Iterables.filter returns a lazy view, so the predicate runs on every iteration rather
		// than once, and the result is not a snapshot.
		return Iterables.filter(
				Elements.elementIterable(defContainer),
				new Predicate<Element>() {
					public boolean apply(Element def) {
					return ElementClasses.DEFINITIONS.contains(def.getName());
				}
			});
    }

	public static Iterable<Element> getActionDefinitions(
                Element defContainer) {
        checkArgument(defContainer);
		return Elements.elementIterable(defContainer, "ActionDefinition");
    }
	
	public static Iterable<Element> getModuleDefinitions(
                Element defContainer) {
        checkArgument(defContainer);
		// Filters by the MODULE_DEFINITIONS set rather than one exact name, unlike
		// getContentModuleDefinitions and getHybridModuleDefinitions, which each match a single
		// element name.
		return Iterables.filter(
				Elements.elementIterable(defContainer),
				new Predicate<Element>() {
					public boolean apply(Element def) {
					return ElementClasses.MODULE_DEFINITIONS.contains(def
							.getName());
				}
			});
	}

	public static Iterable<Element> getContentModuleDefinitions(
			Element defContainer) {
        checkArgument(defContainer);
		return Elements.elementIterable(defContainer,
                "ContentModuleDefinition");
    }
	
	public static Iterable<Element> getHybridModuleDefinitions(
			Element defContainer) {
		checkArgument(defContainer);
		return Elements.elementIterable(defContainer,
				"HybridModuleDefinition");
	}

	public static Iterable<Element> getModulePackages(Element defContainer) {
        checkArgument(defContainer);
		return Elements.elementIterable(defContainer, "ModulePackage");
    }
}
