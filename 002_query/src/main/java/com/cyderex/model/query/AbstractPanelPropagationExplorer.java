package com.cyderex.model.query;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.cyderex.commons.transform.groovy.mixin.MixinMethod;
import com.cyderex.model.FlowType;
import com.cyderex.model.elements.ActionElements;
import com.cyderex.model.elements.ChainComponentElements;
import com.cyderex.model.elements.FlowElements;
import com.cyderex.model.elements.MElements;
import com.cyderex.model.elements.NavigationFlowElements;
import com.cyderex.model.elements.PanelComponentElements;
import com.cyderex.model.elements.WRPageCollectorElements;
import com.cyderex.model.query.cache.Cache;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.dom4j.Element;

public abstract class AbstractPanelPropagationExplorer<X extends Explorer> extends AbstractBaseInteractionModelExplorer<X> {

	protected AbstractPanelPropagationExplorer(X explorer) {
		super(explorer);
	}

	/**
	 * Returns true if the given panel component (a content action) is hoisted
	 */
	public boolean isHoisted(Element panelComp) {
		return ActionElements.is(panelComp);
	}

	/**
	 * Returns true if the given panel component (a content action) is a context
	 * initializer, i.e. is hoisted and has neither entering nor exiting flows
	 */
	public boolean isContextInit(Element panelComp) {
		if (ActionElements.is(panelComp)) {
			// Only hoisted components can be context initializers, so any entering or exiting flow
			// rules one out.
			if (Iterables.isEmpty(doGetEnteringFlows(panelComp))
					&& Iterables.isEmpty(doGetExitingFlows(panelComp))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true if the given panel component is an access point, i.e. it has
	 * an incoming flow from a Chain unit, another panel or from a component in a
	 * nested xor, while the source component is contained in another xor child
	 * (with the same parent)
	 */
	@MixinMethod
	public boolean isAccess(final Element panelComp) {
		PanelComponentElements.checkArgument(panelComp);
		// The result is cached per component, so changes to its flows after the first call are not
		// seen.
		return cache.get(
				panelComp,
				new Cache.Initializer1<Element, Boolean>() {
					@Override
					public Boolean init(Element panelComp) {
						Iterable<Element> flows = doGetEnteringFlows(panelComp);
						// A component with no entering flows is never an access point.
						if (!Iterables.isEmpty(flows)) {
							@SuppressWarnings("deprecation")
							Element targetTopPanel = MElements.getClosestTopPanel(panelComp).get();
							Optional<Element> targetXorSubPage = MElements.getClosestXorSubPage(panelComp);
							for (Element flow : flows) {
								Element source = FlowElements.getSourceFloating(flow);
								if (ChainComponentElements.is(source))
									return true;
								Optional<Element> sourceTopPanel = MElements.getClosestTopPanel(source);
								// A source with no top panel does not count here, while a source
								// in a different top panel makes this an access point.
								if (sourceTopPanel.isPresent()
										&& !(sourceTopPanel.get() == targetTopPanel))
									return true;
								if (targetXorSubPage.isPresent()) {
									Optional<Element> sourceXorSubPage = MElements.getClosestXorSubPage(source);
									// Only sibling xor children qualify: different subpages that
									// share the same parent element, as when two alternatives of
									// one xor are linked.
									if (sourceXorSubPage.isPresent()
											&& !(sourceXorSubPage.get() == targetXorSubPage.get())
											&& (sourceXorSubPage.get().getParent() == targetXorSubPage.get().getParent())) 
										return true;
								}
							}
						}
						return false;
					}
				}).booleanValue();
	}

	/**
	 * Returns true if the panel needs to memorize to which internal component
	 * access from outside corresponds to, i.e. there are context free
	 * navigational chains
	 */
	public boolean isHistory(Element panelComp) {
		return doGetDetailer(panelComp).isHistory();
	}

	/**
	 * Returns true if panel component is not safely allocated, i.e. it can be
	 * entered without correspond either to a Chain or another panel
	 */
	public boolean isContextFree(Element panelComp) {
		return doGetDetailer(panelComp).isContextFree();
	}

	/**
	 * Returns true if panel component keep track of multi conditions
	 */
	public boolean isMultiCondition(Element panelComp) {
		return doGetDetailer(panelComp).isMultiCondition();
	}

	public Collection<Element> getMasterNavigationFlows(Element panelComp) {
		PanelComponentElements.checkArgument(panelComp);
		return cache.get(panelComp, new Cache.Initializer1<Element, Collection<Element>>() {

			@Override
			public Collection<Element> init(Element panelComp) {
				ImmutableList.Builder<Element> result = ImmutableList.builder();
				// The builder keeps the order in which flows are met and may hold the same flow
				// more than once when it is reached along different paths.
				findMasterNavigationFlows(panelComp, true, result, Sets.<Element> newHashSet());
				return result.build();
			}

			private void findMasterNavigationFlows(Element panelComp,
					boolean first, ImmutableList.Builder<Element> flows,
					Set<Element> visitedComps) {
				// The visited set stops the walk on cycles of flows between panel components, and
				// each component is expanded only once.
				if (!visitedComps.add(panelComp)) {
					return;
				}
				Set<Element> exploredSources = Sets.newHashSet();
				for (Element flow : doGetEnteringFlows(panelComp,
						FlowType.NAVIGATION, FlowType.DATA)) {
					Element source = FlowElements.getSourceFloating(flow);
					if (PanelComponentElements.is(source)) {
						// Navigation flows entering the starting component are not collected, only
						// those met further up the chain.
						if (!first && NavigationFlowElements.is(flow)) {
							flows.add(flow);
						}
						// Several flows from the same source are all collected above, but the
						// source is explored once.
						if (exploredSources.add(source)) {
							// The first flag stays true only while the sources are page
							// collectors, so navigation flows entering a collector reached
							// directly are also skipped.
							boolean sourceFirst = first ? WRPageCollectorElements.is(source)	: 
								false; 
							findMasterNavigationFlows(source, sourceFirst, flows, visitedComps);
						}
					}
				}
			}
		});
	}

	/**
	 * Returns the parameter bindings of the flow that are redundant within its top panel
	 */
	public Collection<ParameterBindingInfo> getRedundantParameterBindingInfos(Element flow) {
		Element topPanel = MElements.getClosestTopPanel(flow).orNull();
		// Throws IllegalArgumentException for a flow outside any panel.
		Preconditions.checkArgument(topPanel != null, "Flow is not found in a panel - %s", flow);
		// Redundant bindings are computed once per top panel and shared by all its flows.
		Set<ParameterBindingInfo> redundantBindings = cache.get(topPanel, new RedundantBindingsInitializer(explorer));
		List<ParameterBindingInfo> result = Lists.newArrayList();		
		for (ParameterBindingInfo binding : explorer.intModel().getParameterBindingInfos(flow))
			if (redundantBindings.contains(binding))
				result.add(binding);
		return result;
	}

	/**
	 * Returns true if flow is a navigation outgoing from a panel to a Chain,
	 * i.e. it is guaranteed to trigger the reset of the panel content.
	 */
	@MixinMethod
	public boolean isActivatingFlow(Element flow) {
		if (!NavigationFlowElements.is(flow))
			return false;
		Optional<Element> topPanel = MElements.getClosestTopPanel(flow);
		if (topPanel.isPresent()) {
			Element target = FlowElements.getTargetFloating(flow);
			// Only navigation flows that start inside a top panel can be activating.
			return ChainComponentElements.is(target);
		} else {
			return false;
		}
	}

	/**
	 * For Chains returns a collection containing panels. For panels returns a collection 
	 * containing both Chains and panels.
	 */
	public Collection<Element> getPanelNearbyElements(Element panel) {
		// The list is not deduplicated; a Chain or panel linked by several flows appears once for
		// each flow.
		List<Element> result = Lists.newArrayList();
		// Sources that are neither Chains nor inside a top panel are left out.
		for (Element enteringFlow : doGetEnteringFlows(panel)) {
			Element candidate = FlowElements.getSourceFloating(enteringFlow);
			if (ChainComponentElements.is(candidate)) {
				result.add(candidate);
			} else {
				Optional<Element> candidatePanel = MElements.getClosestTopPanel(candidate);
				if (candidatePanel.isPresent()) {
					result.add(candidatePanel.get());
				}
			}
		}
		for (Element exitingFlow : doGetExitingFlows(panel)) {
			Element candidate = FlowElements.getTargetFloating(exitingFlow);
			if (ChainComponentElements.is(candidate)) {
				result.add(candidate);
			} else {
				Optional<Element> candidatePanel = MElements.getClosestTopPanel(candidate);
				if (candidatePanel.isPresent()) {
					result.add(candidatePanel.get());
				}
			}
		}		
		return result;
	}

	private static final class RedundantBindingsInitializer implements Cache.Initializer1<Element, Set<ParameterBindingInfo>> {
		private final Explorer explorer;

		RedundantBindingsInitializer(Explorer explorer) {
			this.explorer = explorer;
		}

		@Override
		@SuppressWarnings("deprecation")
		public Set<ParameterBindingInfo> init(Element topPanel) {
			// Bindings are grouped by source, target and logic binding key, so two bindings fall
			// in one group only when they carry the same logical parameter between the same pair
			// of elements.
			Multimap<Key, Info> relatedBindings = HashMultimap.create();
			for (Element flow : explorer.intModel().getFlowsByTopPanel(topPanel)) {
				Element source = FlowElements.getSourceFloating(flow);
				Element target = FlowElements.getTarget(flow);
				// Flows whose target lies outside this top panel are ignored; only bindings that
				// stay inside the panel can be redundant here.
				if (MElements.getClosestTopPanel(target).orNull() != topPanel)
					continue;
				FlowType flowType = FlowElements.getType(flow);
				for (ParameterBindingInfo binding : explorer.intModel().getParameterBindingInfos(flow)) {
					Key relationKey = new Key(source, target, binding.getLogicBindingKey());
					relatedBindings.put(relationKey, new Info(binding, flowType));
				}
			}
			ImmutableSet.Builder<ParameterBindingInfo> result = ImmutableSet.builder();
			// A group is redundant only when it holds at least one navigation binding and at least
			// one data binding; for example, two data bindings on the same key are both kept as
			// not redundant.
			for (Collection<Info> infos : relatedBindings.asMap().values()) {
				if (infos.size() <= 1)
					continue;
				boolean dataFlowFound = false;
				boolean navFlowFound = false;
				for (Info info : infos) {
					switch(info.flowType) {
						case NAVIGATION:
							navFlowFound = true;
							break;
						case DATA:
							dataFlowFound = true;
							break;
						default:
							assert false : "There are only data and navigation flows in panels";
							break;
					}
					if (dataFlowFound && navFlowFound)
						break;
				}
				if (dataFlowFound && navFlowFound) {
					// found a bind with another bind with a different flow type, both are redundant
					for (Info info : infos)
						result.add(info.binding);
				}
			}
			return result.build();
		}
		
		private class Info {
			final ParameterBindingInfo binding;
			final FlowType flowType;
			
			Info(ParameterBindingInfo binding, FlowType flowType) {
				this.binding = binding;
				this.flowType = flowType;
			}
		}

		private class Key {
			final Element source;
			final Element target;
			final ParameterBindingInfo.LogicBindingKey bindingKey;

			Key(Element source, Element target,
					ParameterBindingInfo.LogicBindingKey bindingKey) {
				this.source = source;
				this.target = target;
				this.bindingKey = bindingKey;
			}

			@Override
			public boolean equals(Object obj) {
				if (obj == this)
					return true;
				if (!(obj instanceof Key))
					return false;
				Key that = (Key) obj;
				if (source == that.source && target == that.target
						&& bindingKey.equals(that.bindingKey))
					return true;
				return false;
			}

			@Override
			public int hashCode() {
				// Hashing on the binding key alone is consistent with equals, which also requires
				// that key to be equal; the element fields are compared by identity.
				return bindingKey.hashCode();
			}
		}
	}
}
