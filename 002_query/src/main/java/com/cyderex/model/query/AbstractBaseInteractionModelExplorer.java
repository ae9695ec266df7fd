package com.cyderex.model.query;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.cyderex.commons.dom4j.Elements;
import com.cyderex.model.FlowType;
import com.cyderex.model.elements.ActionElements;
import com.cyderex.model.elements.ChainComponentElements;
import com.cyderex.model.elements.EventElements;
import com.cyderex.model.elements.FlowElements;
import com.cyderex.model.elements.MElements;
import com.cyderex.model.elements.ModuleElements;
import com.cyderex.model.elements.PanelComponentElements;
import com.cyderex.model.elements.PanelElements;
import com.cyderex.model.elements.PrimaryPanelElements;
import com.cyderex.model.query.cache.Cache;
import com.cyderex.model.query.elements.AbstractDetailer;
import com.cyderex.model.query.elements.Detailers;

import java.util.Collection;
import java.util.List;

import org.dom4j.Element;

/**
 * The Base Interaction Model Explorer.
 * 
 * 
 * @param <X> the type of the explorer
 */
abstract class AbstractBaseInteractionModelExplorer<X extends Explorer> extends AbstractSpecialExplorer<X> {

	/**
	 * Constructor for the {@code AbstractBaseInteractionModelExplorer} class.
	 * 
	 * @param explorer the explorer.
	 */
	protected AbstractBaseInteractionModelExplorer(X explorer) {
		super(explorer);
	}

	/**
	 * Gets the flows entering an element, handling chain components, panel
	 * components and panels specially. If flow types are null or empty all
	 * types of flows are considered.
	 * 
	 * @param element the element
	 * @param flowTypes the flow types to consider
	 * @return the entering flows
	 */
	protected final Iterable<Element> doGetEnteringFlows(final Element element, final FlowType... flowTypes) {
		// Checked in this order, so an element that is both a chain component and a panel
		// component (for example a module) is always handled as a chain component here.
		if (ChainComponentElements.is(element))
			return doGetChainComponentEnteringFlows(element, flowTypes);
		else
			if (PanelComponentElements.is(element))
				return doGetPanelComponentEnteringFlows(element, flowTypes);
			else
				if (PanelElements.is(element))
					return doGetPanelEnteringFlows(element, flowTypes);
				else
					return MElements.getIncomingFlows(element, flowTypes);
	}

	/**
	 * Gets the flows entering a chain component.
	 * 
	 * @param chainComp the chain component
	 * @param types the flow types to consider
	 * @return the entering flows
	 */
	private Iterable<Element> doGetChainComponentEnteringFlows(Element chainComp, final FlowType... types) {
		// A null result means the chain component itself carries the flows; a module is instead
		// entered only through its InputPort children.
		Iterable<Element> relevantElements = doGetChainComponentRelevantElementsForIncoming(chainComp);
		if (relevantElements != null)
			return Iterables.concat(Iterables.transform(relevantElements, new Function<Element, Iterable<Element>>() {
				public Iterable<Element> apply(Element element) {
					return MElements.getIncomingFlows(element, types);
				}
			}));
		else
			return MElements.getIncomingFlows(chainComp, types);
	}

	/**
	 * Utility method to get the elements whose incoming flows are considered as
	 * entering a chain component with {@code doGetEnteringFlows} method.
	 * 
	 * @param chainComp The chain component.
	 * @return The relevant elements, or {@code null} if the chain component
	 *         itself is relevant.
	 */
	private Iterable<Element> doGetChainComponentRelevantElementsForIncoming(Element chainComp) {
		// Callers reach this only after the type test in doGetEnteringFlows; with assertions off a
		// wrong element is not rejected.
		assert ChainComponentElements.is(chainComp);
		if (ModuleElements.is(chainComp))
			return Elements.elementIterable(chainComp, "InputPort");
		else
			return null;
	}

	/**
	 * Gets the flows entering a panel component.
	 * 
	 * @param panelComp the panel component
	 * @param types the flow types to consider
	 * @return the entering flows
	 */
	private Iterable<Element> doGetPanelComponentEnteringFlows(Element panelComp, final FlowType... types) {
		// Same rule as for chain components: a module gathers the incoming flows of its
		// InputPorts, any other component uses its own.
		Iterable<Element> relevantElements = doGetPanelComponentRelevantElementsForIncoming(panelComp);
		if (relevantElements != null)
			return Iterables.concat(Iterables.transform(relevantElements, new Function<Element, Iterable<Element>>() {
				public Iterable<Element> apply(Element element) {
					return MElements.getIncomingFlows(element, types);
				}
			}));
		else
			return MElements.getIncomingFlows(panelComp, types);
	}

	/**
	 * Utility method to get the elements whose incoming flows are considered as
	 * entering a panel component with "doGetEnteringFlows" method.
	 * 
	 * @param panelComp The panel component.
	 * @return The relevant elements, or {@code null} if the panel component
	 *         itself is relevant.
	 */
	private Iterable<Element> doGetPanelComponentRelevantElementsForIncoming(Element panelComp) {
		assert PanelComponentElements.is(panelComp);
		if (ModuleElements.is(panelComp))
			return Elements.elementIterable(panelComp, "InputPort");
		else
			return null;
	}

	/**
	 * Gets the flows entering a panel from outside of it, including those
	 * reaching its components and sub-panels.
	 * 
	 * @param panel the panel
	 * @param flowTypes the flow types to consider
	 * @return the entering flows
	 */
	private Iterable<Element> doGetPanelEnteringFlows(final Element panel, final FlowType... flowTypes) {
		// The unfiltered list is cached per panel and the type filter is applied afterwards, so
		// calls with different flow types share one cached entry.
		Iterable<Element> allFlows = cache.get(panel, new Cache.Initializer1<Element, Collection<Element>>() {
			public Collection<Element> init(Element panel) {
				ImmutableList.Builder<Element> enteringFlows = ImmutableList.builder();
				// The nested call passes no types, so every flow type is collected before caching.
				for (Element panelComp : doGetPanelComponents(panel))
					for (Element flow : doGetPanelComponentEnteringFlows(panelComp))
						if (!MElements.hasAncestorPanel(flow, panel))
							enteringFlows.add(flow);
				for (Element subPanel : doGetSubPanels(panel))
					for (Element flow : MElements.getIncomingFlows(subPanel))
						if (!MElements.hasAncestorPanel(flow, panel))
							enteringFlows.add(flow);
				// Flows aimed at the panel itself are all added without the ancestor check.
				enteringFlows.addAll(MElements.getIncomingFlows(panel));
				return enteringFlows.build();
			}
		});

		return filterFlows(allFlows, flowTypes);
	}

	/**
	 * Gets the sources of the teleports incoming into a given element.
	 * 
	 * @param element the element
	 * @return the teleport sources
	 */
	protected final Iterable<Element> doGetIncomingTeleportSources(Element element) {
		return doGetDetailer(element).getIncomingTeleportSources();
	}

	/**
	 * Gets the flows exiting an element, handling chain components, panel
	 * components and panels specially. If flow types are null or empty all
	 * types of flows are considered.
	 * 
	 * @param element the element
	 * @param types the flow types to consider
	 * @return the exiting flows
	 */
	protected final Iterable<Element> doGetExitingFlows(Element element, final FlowType... types) {

		// Same dispatch order as for entering flows: the chain component test wins over the panel
		// component and panel tests.
		if (ChainComponentElements.is(element))
			return doGetChainComponentExitingFlows(element, types);
		else
			if (PanelComponentElements.is(element))
				return doGetPanelComponentExitingFlows(element, types);
			else
				if (PanelElements.is(element))
					return doGetPanelExitingFlows(element, types);
				else
					return MElements.getOutgoingFlows(element, types);
	}

	/**
	 * Utility method to get the flows exiting a chain component with
	 * "doGetExitingFlows" method.
	 * 
	 * @param chainComp The chain component.
	 * @param types the flow types to consider
	 * @return the exiting flows
	 */
	private Iterable<Element> doGetChainComponentExitingFlows(Element chainComp, final FlowType... types) {
		// A null result means the chain component's own outgoing flows are used; modules use their
		// OutputPorts, actions their boundary events.
		Iterable<Element> relevantElements = doGetChainComponentRelevantElementsForOutgoing(chainComp);
		if (relevantElements != null)
			return Iterables.concat(Iterables.transform(relevantElements, new Function<Element, Iterable<Element>>() {
				public Iterable<Element> apply(Element element) {
					return MElements.getOutgoingFlows(element, types);
				}
			}));
		else
			return MElements.getOutgoingFlows(chainComp, types);
	}

	/**
	 * Utility method to get the elements whose outgoing flows are considered as
	 * exiting a chain component with "doGetExitingFlows" method.
	 * 
	 * @param chainComp The chain component.
	 * @return The relevant elements, or {@code null} if the chain component
	 *         itself is relevant.
	 */
	private Iterable<Element> doGetChainComponentRelevantElementsForOutgoing(Element chainComp) {
		assert ChainComponentElements.is(chainComp);
		if (ModuleElements.is(chainComp))
			return Elements.elementIterable(chainComp, "OutputPort");
		else
			if (ActionElements.is(chainComp)) {
				// The boundary events are copied into a new list, so an action with no boundary
				// events yields an empty, non-null list and therefore no exiting flows at all.
				List<Element> relevantElements = Lists.newArrayList();
				Iterables.addAll(relevantElements, ActionElements.getBoundaryEvents(chainComp));
				return relevantElements;
			} else
				return null;
	}

	/**
	 * Gets the flows exiting a panel component.
	 * 
	 * @param panelComp the panel component
	 * @param types the flow types to consider
	 * @return the exiting flows
	 */
	private Iterable<Element> doGetPanelComponentExitingFlows(Element panelComp, final FlowType... types) {
		Iterable<Element> relevantElements = doGetPanelComponentRelevantElementsForOutgoing(panelComp);
		if (relevantElements != null)
			return Iterables.concat(Iterables.transform(relevantElements, new Function<Element, Iterable<Element>>() {
				public Iterable<Element> apply(Element element) {
					return MElements.getOutgoingFlows(element, types);
				}
			}));
		else
			return MElements.getOutgoingFlows(panelComp, types);
	}

	/**
	 * Utility method to get the elements whose outgoing flows are considered as
	 * exiting a panel component with "doGetExitingFlows" method.
	 * 
	 * @param panelComp The panel component.
	 * @return The relevant elements.
	 */
	private Iterable<Element> doGetPanelComponentRelevantElementsForOutgoing(Element panelComp) {
		assert PanelComponentElements.is(panelComp);
		if (ModuleElements.is(panelComp))
			return Elements.elementIterable(panelComp, "OutputPort");
		else
			if (ActionElements.is(panelComp)) {
				List<Element> relevantElements = Lists.newArrayList();
				Iterables.addAll(relevantElements, ActionElements.getBoundaryEvents(panelComp));
				return relevantElements;
			} else {
				// Any panel component that is neither a module nor an action contributes its own
				// outgoing flows plus those of its boundary events, so this method never returns
				// null.
				List<Element> relevantElements = Lists.newArrayList(panelComp);
				Iterables.addAll(relevantElements, PanelComponentElements.getBoundaryEvents(panelComp));
				return relevantElements;
			}
	}

	/**
	 * Gets the flows exiting a panel towards elements outside of it, including
	 * those leaving its components and sub-panels.
	 * 
	 * @param panel the panel
	 * @param flowTypes the flow types to consider
	 * @return the exiting flows
	 */
	private Iterable<Element> doGetPanelExitingFlows(final Element panel, final FlowType... flowTypes) {
		// As with entering flows, the complete unfiltered set is cached per panel and filtered by
		// type on each call.
		Iterable<Element> allFlows = cache.get(panel, new Cache.Initializer1<Element, Collection<Element>>() {
			public Collection<Element> init(Element panel) {
				ImmutableList.Builder<Element> exitingFlows = ImmutableList.builder();
				for (Element panelComp : doGetPanelComponents(panel))
					for (Element flow : doGetPanelComponentExitingFlows(panelComp)) {
						// A flow counts as exiting only when its target lies outside this panel;
						// flows between elements of the same panel are skipped.
						Element target = FlowElements.getTarget(flow);
						if (!MElements.hasAncestorPanel(target, panel))
							exitingFlows.add(flow);
					}
				// Sub-panels contribute only flows leaving their boundary events, and only if the
				// target is outside the outer panel.
				for (Element subPanel : doGetSubPanels(panel))
					for (Element event : PanelElements.getBoundaryEvents(subPanel))
						for (Element flow : MElements.getOutgoingFlows(event))
							if (!MElements.hasAncestorPanel(FlowElements.getTarget(flow), panel))
								exitingFlows.add(flow);
				// Flows from the panel's own boundary events are added without the target check.
				for (Element event : PrimaryPanelElements.getBoundaryEvents(panel))
					exitingFlows.addAll(MElements.getOutgoingFlows(event));
				return exitingFlows.build();
			}
		});

		return filterFlows(allFlows, flowTypes);
	}

	/**
	 * Gets the targets of the teleports outgoing from a given element.
	 * 
	 * @param element the element
	 * @return the teleport targets
	 */
	protected final Iterable<Element> doGetOutgoingTeleportTargets(Element element) {
		return doGetDetailer(element).getOutgoingTeleportTargets();
	}

	/**
	 * The answer is cached per element, so the detailer is built only on the first query.
	 */
	protected final boolean doHasOutgoingImplicitFlow(Element element) {
		return cache.get(element, new Cache.Initializer1<Element, Boolean>() {
			public Boolean init(Element element) {
				return doGetDetailer(element).hasOutgoingImplicitFlow();
			}
		});
	}

	/**
	 * Chain components ask their OutputPorts or boundary events; every other element, panels
	 * included, is asked directly.
	 */
	protected final boolean doHasExitingImplicitFlow(Element element) {
		if (ChainComponentElements.is(element))
			return doHasChainComponentExitingImplicitFlow(element);
		else
			return doHasOutgoingImplicitFlow(element);
	}

	private boolean doHasChainComponentExitingImplicitFlow(Element chainComp) {
		Iterable<Element> relevantElements = doGetChainComponentRelevantElementsForOutgoing(chainComp);
		if (relevantElements != null) {
			// True as soon as any relevant element has an implicit flow; an action with no
			// boundary events gives false.
			for (Element relevantElement : relevantElements)
				if (doHasOutgoingImplicitFlow(relevantElement))
					return true;
			return false;
		} else
			return doHasOutgoingImplicitFlow(chainComp);
	}

	/**
	 * Gets the ordered collection of the components of a panel, including
	 * those of its sub-panels. Note that the order of the component for which
	 * xml representation it is not easy to obtain a strict order is not
	 * guaranteed.
	 * 
	 * @param panel the panel
	 * @return the components contained by the panel
	 */
	protected final Collection<Element> doGetPanelComponents(Element panel) {
		// The components of sub-panels come from their own cached entries, so each panel's list is
		// built only once.
		return cache.get(panel, new Cache.Initializer1<Element, Collection<Element>>() {
			public Collection<Element> init(Element panel) {
				// A set: the components of a page nested in a sub-page come with both pages.
				ImmutableSet.Builder<Element> result = ImmutableSet.builder();
				// Children of the ViewComponents element are added as they are, with no panel
				// component type check.
				Element viewComponentsBag = Elements.selectSingleElement(panel, "ViewComponents");
				if (viewComponentsBag != null)
					result.addAll(viewComponentsBag.elements());
				// Direct children of the panel that are panel components come after those of the
				// ViewComponents element, and sub-panel components come last.
				for (Element element : Elements.elementIterable(panel))
					if (PanelComponentElements.is(element))
						result.add(element);
				for (Element subPanel : doGetSubPanels(panel))
					result.addAll(doGetPanelComponents(subPanel));
				return result.build();
			}
		});
	}

	/**
	 * Gets the sub-panels of a panel: nested pages (also inside alternatives)
	 * and toolbars.
	 * 
	 * @param panel the panel
	 * @return the sub-panels
	 */
	protected final Collection<Element> doGetSubPanels(Element panel) {
		return cache.get(panel, new Cache.Initializer1<Element, Collection<Element>>() {
			public Collection<Element> init(Element panel) {
				ImmutableList.Builder<Element> result = ImmutableList.builder();
				findSubPanels(panel, result);
				return result.build();
			}

			private void findSubPanels(Element panel, ImmutableList.Builder<Element> subPanels) {
				// Pages are collected depth-first: each page is added before the pages nested
				// within it.
				for (Element subPage : Elements.elementIterable(panel, "Page")) {
					subPanels.add(subPage);
					findSubPanels(subPage, subPanels);
				}
				// An Alternative is not a sub-panel itself; only the pages inside it are
				// collected.
				for (Element xorPageContainer : Elements.elementIterable(panel, "Alternative"))
					findSubPanels(xorPageContainer, subPanels);
				// Toolbars are added but not searched for further nested pages.
				for (Element toolbar : Elements.elementIterable(panel, "Toolbar"))
					subPanels.add(toolbar);
			}
		});
	}

	/**
	 * Creates the detailer for an element that can be connected to flows.
	 * 
	 * @param parameterHolder the element
	 * @return the detailer
	 */
	protected AbstractDetailer doGetDetailer(Element parameterHolder) {
		// Throws IllegalArgumentException for elements that cannot be connected to flows.
		Preconditions.checkArgument(MElements.isParameterHolder(parameterHolder),
				"%s is not an element that can be connected to flows", parameterHolder);
		// Registered types take priority; of the rest, events and other components get separate
		// plugin detailers.
		if (Detailers.isRegisteredParameterHolderType(parameterHolder.getName()))
			return Detailers.createForRegisteredParameterHolder(parameterHolder, explorer);
		if (EventElements.is(parameterHolder))
			return Detailers.createForPluginEvents(parameterHolder, explorer);
		return Detailers.createForPluginIFComponent(parameterHolder, explorer);
	}

	/**
	 * Keeps only the flows of the given types; all flows are kept if no type
	 * is given.
	 * 
	 * @param flows the flows
	 * @param types the flow types to keep
	 * @return the filtered flows
	 */
	private Iterable<Element> filterFlows(Iterable<Element> flows, final FlowType... types) {
		// Null or empty types mean no filtering: the given flows come back unchanged.
		if (types != null && types.length > 0) {
			flows = Iterables.filter(flows, new Predicate<Element>() {
				public boolean apply(Element flow) {
					for (FlowType type : types)
						if (type.getElementName().equals(flow.getName()))
							return true;
					return false;
				}
			});
		}
		return flows;
	}
}
