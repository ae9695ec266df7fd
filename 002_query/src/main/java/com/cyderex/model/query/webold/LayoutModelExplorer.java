package com.cyderex.model.query.webold;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.cyderex.commons.transform.groovy.mixin.MixinMethod;
import com.cyderex.model.elements.LayoutElements;
import com.cyderex.model.elements.LayoutEventElements;
import com.cyderex.model.elements.MElements;
import com.cyderex.model.query.AbstractLayoutModelExplorer;
import com.cyderex.model.query.cache.Cache;

import java.util.Collection;
import java.util.Set;

import org.dom4j.Element;

/**
 * Contains several helper methods that are useful when exploring the information
 * about the Layout Model.
 */
public class LayoutModelExplorer extends AbstractLayoutModelExplorer<OldWebExplorer> {

	LayoutModelExplorer(OldWebExplorer explorer) {
		super(explorer);
	}

	/**
	 * Returns the variables available in the top panel enclosing a layout
	 * element whose names are listed, separated by {@code |}, in the
	 * {@code preservedVariables} property of the project.
	 * 
	 * @param layoutElement
	 *            the layout element
	 * @return the matching variable elements
	 * @throws IllegalArgumentException
	 *             if {@code layoutElement} is not an element of the Layout
	 *             Model or is not located in a panel
	 */
	public Collection<Element> getUsedVariables(final Element layoutElement) {
		LayoutElements.checkArgument(layoutElement);
		Optional<Element> topPanel = MElements.getClosestTopPanel(layoutElement);
		Preconditions.checkArgument(topPanel.isPresent(), "Element is not located in a panel - %s", layoutElement);
		// Results are cached per top panel, so every layout element in the same panel gets the
		// same list.
		return cache.get(topPanel.get(), new Cache.Initializer1<Element, Collection<Element>>() {

			@Override
			public Collection<Element> init(Element topPanel) throws Exception {
				// The property is read from the project, not from the panel; an absent property
				// yields an empty result.
				Optional<String> value = MElements.getPropertyValue(context.getProject(), "preservedVariables");
				Set<String> variableNames;
				if (value.isPresent()) {
					// Whitespace around each "|" and at both ends is dropped, so "a | b " gives
					// {"a", "b"}. An empty property value yields the single name "".
					variableNames = Sets.newHashSet(value.get().trim().split("\\s*\\|\\s*"));
				} else {
					variableNames = ImmutableSet.of();
				}
				ImmutableList.Builder<Element> result = ImmutableList.builder();
				// Variables keep the order the expressions explorer returns them in.
				for (Element variable : explorer.expressions().getAvailableVariables(topPanel)) {
					if (variableNames.contains(variable.attributeValue("name"))) {
						result.add(variable);
					}
				}
				return result.build();
			}
		});
	}

	@MixinMethod
	public boolean isClientLogicLayoutEvent(Element layoutEvent) {
		LayoutEventElements.checkArgument(layoutEvent);
		Optional<Element> topPanel = MElements.getClosestTopPanel(layoutEvent);
		// Only asserted, so with assertions off a missing panel makes get() throw
		// IllegalStateException.
		assert topPanel.isPresent() : "Layout events are found only in generic pages";
		String eventId = LayoutEventElements.getInteractionElementRef(layoutEvent);
		return context.getIndex().getGenericPageClientLogicEventIds(topPanel.get()).contains(eventId);
	}

}
