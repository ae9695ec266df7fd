/*
 * Recognises domain model members by namespace or by name, and walks up from one of them to find
 * the structures that enclose it. Each walk follows getParent links, so its result depends only on
 * where the element sits in the tree.
 */
package com.cyderex.model.elements;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.cyderex.model.Constants;
import com.cyderex.model.internal.elements.ElementClasses;
import com.cyderex.model.problems.MalformedModelException;

import java.util.Collections;
import java.util.List;

import org.dom4j.Element;

public class DomainElements extends MElements {

    DomainElements() {} 
    
    public static boolean is(Element element) {
		return Constants.MAPPING_NS.equals(element.getNamespace())
				|| ElementClasses.NON_MAPPING_DOMAIN_ELEMENTS
						.contains(element.getName());
    }
    
    public static void checkArgument(Element element) {
        doCheckArgument(is(element), element, "domain model member");
    }

    public static Optional<Element> getClosestTopMappedElement(Element domainElement) {
        checkArgument(domainElement);
		// The do-while tests the starting element before any ancestor, so an element that is
		// itself top mapped is returned. Reaching the root yields absent.
		do {
			if (isTopMappedElement(domainElement)) {
                return Optional.of(domainElement);
            }
		} while ((domainElement = domainElement.getParent()) != null);
        return Optional.absent();
    }
    
    public static List<Element> getAncestorPackages(Element domainElement) {
        checkArgument(domainElement);
        List<Element> ancestors = Lists.newArrayList();
		// Starts at the parent, so the element itself is never included. Packages are collected
		// nearest first, and the returned list cannot be modified.
		for (Element ancestor = domainElement.getParent(); ancestor != null; ancestor = ancestor
				.getParent()) {
			if (PackageElements.is(ancestor)) {
				ancestors.add(ancestor);
            }
        }
        return Collections.unmodifiableList(ancestors);
    }

	public static Element getClosestDomainModel(
			Element domainElement) {
		checkArgument(domainElement);
		for (Element element = domainElement; element != null; element = element
				.getParent()) {
			if (DomainModelElements.is(element)) {
				return element;
            }
			// A WebProject ancestor ends the search before any domain model above it is reached,
			// and the loop then falls through to the exception.
			if (WebProjectElements.is(element)) {
				break;
			}
        }
		throw new MalformedModelException(
				String.format(
				"Domain element is not located inside the domain model - %s",
				domainElement));
    }
}
