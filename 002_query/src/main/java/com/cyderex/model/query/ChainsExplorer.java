/*
 * Answers graph questions about chain components in an element model: which components form one
 * chain, where it is entered, what it reaches, and which data flows feed its activation. Every
 * traversal walks flows through explorer.intModel() via getFollowingElements or
 * getPrecedingElements, which also append teleport links as neighbours without a flow. Most
 * results are computed once per queried element (or panel pair) through the shared cache and
 * returned as immutable sets. Activation info builds on the cached getReachableComponents, and the
 * chain-info initializer hands every chain member to the cache as a related key.
 */
package com.cyderex.model.query;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Queues;
import com.google.common.collect.Sets;
import com.cyderex.commons.transform.groovy.mixin.MixinMethod;
import com.cyderex.model.FlowType;
import com.cyderex.model.elements.ChainComponentElements;
import com.cyderex.model.elements.FlowElements;
import com.cyderex.model.elements.MElements;
import com.cyderex.model.elements.ModuleElements;
import com.cyderex.model.elements.PanelComponentElements;
import com.cyderex.model.elements.PanelElements;
import com.cyderex.model.elements.PortDefinitionElements;
import com.cyderex.model.elements.WRChainCollectorElements;
import com.cyderex.model.query.cache.Cache;
import com.cyderex.model.query.cache.Initializers;

import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import org.dom4j.Element;

/**
 * The explorer and cache fields used throughout are not declared here, so they come from
 * AbstractSpecialExplorer.
 */
public final class ChainsExplorer extends AbstractSpecialExplorer<Explorer> {
	ChainsExplorer(Explorer explorer) {
		super(explorer);
	}

	/**
	 * All five chain accessors read the same ChainInfo, which doGetChainInfo computes once per
	 * component through the cache.
	 */
	public String getChainId(Element chainComp) {
		return doGetChainInfo(chainComp).chainId;
	}

	public Set<Element> getAllComponents(Element chainComp) {
		return doGetChainInfo(chainComp).allComponents;
	}

	public Set<Element> getEntryComponents(Element chainComp) {
		return doGetChainInfo(chainComp).entryComponents;
	}

	public Set<Element> getSideComponents(Element chainComp) {
		return doGetChainInfo(chainComp).sideComponents;
	}

	@MixinMethod
	public Set<Element> getStartingPanels(Element chainComp) {
		return doGetChainInfo(chainComp).startingPanels;
	}

	/**
	 * Rejects non-chain components up front, then builds the ChainInfo by one depth-first walk
	 * that starts at chainComp and spreads both backwards and forwards through chain components.
	 */
	private ChainInfo doGetChainInfo(Element chainComp) {
		ChainComponentElements.checkArgument(chainComp);
		return cache.get(chainComp, new Cache.ExtendedInitializer1<Element, ChainInfo>() {
			@Override
			public ChainInfo init(Element chainComp) throws Exception {
				ChainInfo.Builder builder = new ChainInfo.Builder();
				findComponentsByComponent(chainComp, builder, Sets.<Element>newHashSet());
				return builder.build();
			}

			@Override
			public Collection<Element> getRelatedKeys(ChainInfo chainInfo) {
				return chainInfo.allComponents;
			}

			// The shared visited set stops cycles and makes each component handled once, so every
			// set in the builder gets each member at most once. Preceding chain components are
			// walked before following ones, but both are followed, so any member of a connected
			// chain yields the same component set.
			private void findComponentsByComponent(Element comp, ChainInfo.Builder chainInfo, Set<Element> visited) {
				if (!visited.add(comp)) {
					return;
				}
				chainInfo.allComponents.add(comp);
				boolean hasActivatingNonChainComps = false;
				List<Element> enteringChainFlows = Lists.newArrayList();
				for (ChainedElement preceding : getPrecedingElements(comp)) {
					Element flow = preceding.flow;
					Element source = preceding.element;
					if (ChainComponentElements.is(source)) {
						findComponentsByComponent(source, chainInfo, visited);
						// Teleport sources carry no flow, so they are walked but do not count as
						// entering chain flows.
						if (flow != null) {
							enteringChainFlows.add(flow);
						}
					} else if (flow != null && explorer.panelPropagation().isActivatingFlow(flow)) {
						hasActivatingNonChainComps = true;
						chainInfo.startingPanels.add(MElements.getClosestTopPanel(source).get());
					}
				}
				boolean isSideChainComp = ChainComponentElements.isSidePlaceable(comp);
				boolean isOutputPortDef = PortDefinitionElements.is(comp) && PortDefinitionElements.isOutput(comp);
				// A component becomes an entry if it joins implicitly, is activated from outside
				// the chain, or has no entering chain flow while being neither side-placeable nor
				// an output port definition. For example, a plain component reached only by a
				// teleport has no entering chain flow and is therefore an entry.
				if (hasImplicitJoin(comp) || hasActivatingNonChainComps
						|| enteringChainFlows.isEmpty() && !isSideChainComp && !isOutputPortDef) {
					chainInfo.entryComponents.add(comp);
				}

				if (isSideChainComp) {
					chainInfo.sideComponents.add(comp);
				}
				// Only chain-component targets are followed; panel targets end the walk here.
				for (ChainedElement following : getFollowingElements(comp)) {
					Element target = following.element;
					if (ChainComponentElements.is(target)) {
						findComponentsByComponent(target, chainInfo, visited);
					}
				}
			}

			@Override
			public Object getOwnKey() {
				return Initializers.defaultGetOwnKey(this);
			}
		});
	}

	/**
	 * Immutable snapshot of one chain; the builder sets are filled during the walk and frozen once
	 * in the constructor.
	 */
	private static class ChainInfo {
		static class Builder {
			final ImmutableSet.Builder<Element> allComponents = ImmutableSet.builder();
			final ImmutableSet.Builder<Element> entryComponents = ImmutableSet.builder();
			final ImmutableSet.Builder<Element> sideComponents = ImmutableSet.builder();
			final ImmutableSet.Builder<Element> startingPanels = ImmutableSet.builder();

			ChainInfo build() {
				return new ChainInfo(this);
			}
		}

		final String chainId;
		final Set<Element> allComponents;
		final Set<Element> entryComponents;
		final Set<Element> sideComponents;
		final Set<Element> startingPanels;

		private ChainInfo(ChainInfo.Builder builder) {
			allComponents = builder.allComponents.build();
			entryComponents = builder.entryComponents.build();
			sideComponents = builder.sideComponents.build();
			startingPanels = builder.startingPanels.build();
			// The id needs the finished sets, so it is computed last.
			chainId = buildChainId(entryComponents, allComponents);
		}

		/**
		 * Collects the ids of the entry components, or of all components when there is no entry,
		 * sorts them as strings and joins them with "_". Sorting keeps the id independent of walk
		 * order: entries with ids "b" and "a" give "a_b". The component set always holds at least
		 * the starting component, so the fallback is never empty.
		 */
		private static String buildChainId(Collection<Element> entryComponents, Collection<Element> allComponents) {
			List<String> idCompsIds = Lists.newArrayList();
			Collection<Element> idComps = !entryComponents.isEmpty() ? entryComponents : allComponents;
			for (Element comp : idComps) {
				idCompsIds.add(MElements.getId(comp));
			}
			Collections.sort(idCompsIds);
			return Joiner.on("_").join(idCompsIds);
		}
	}

	/**
	 * Determine if chain has implicit BREAK behavior.
	 */
	public boolean hasImplicitBreak(Element comp) {
		// Only chain components that are also modules break implicitly; everything else returns
		// false.
		if (!ChainComponentElements.is(comp)) {
			return false;
		}
		if (ModuleElements.is(comp)) {
			return true;
		}
		return false;
	}

	/**
	 * Determine if chain has implicit JOIN behavior.
	 */
	public boolean hasImplicitJoin(Element comp) {
		// Three independent cases return true: an entrance where the model supports entrances, an
		// element named LandingEvent, or a module.
		if (!ChainComponentElements.is(comp)) {
			return false;
		}

		// entrances
		if (explorer.intModel().supportsEntrance(comp) && explorer.intModel().isEntrance(comp)) {
			return true;
		}

		// acceptable event
		if ("LandingEvent".equals(comp.getName())) {
			return true;
		}

		// module
		if (ModuleElements.is(comp)) {
			return true;
		}

		return false;
	}

	/**
	 * Walks backwards with an explicit stack over non-data flows and teleport sources. The result
	 * includes chainComp itself, keeps discovery order, and is rebuilt on every call since it is
	 * not cached.
	 */
	public Set<Element> getPrecedingComponents(Element chainComp) {
		ChainComponentElements.checkArgument(chainComp);
		Set<Element> precedingComps = Sets.newLinkedHashSet();
		Deque<Element> stack = Queues.newArrayDeque();
		stack.push(chainComp);

		while (!stack.isEmpty()) {
			Element currentComp = stack.pop();
			// Membership is checked on pop, so a component pushed several times is expanded once;
			// non-chain elements are dropped without being expanded.
			if (!ChainComponentElements.is(currentComp) || !precedingComps.add(currentComp)) {
				continue;
			}
			for (ChainedElement preceding : getPrecedingElements(currentComp, FlowType.NOT_DATA)) {
				stack.push(preceding.element);
			}
		}

		return Collections.unmodifiableSet(precedingComps);
	}

	@MixinMethod
	// CACHED
	public Set<Element> getReachableComponents(Element chainComp) {
		ChainComponentElements.checkArgument(chainComp);
		return cache.get(chainComp, new Cache.Initializer1<Element, Set<Element>>() {
			@Override
			public Set<Element> init(Element chainComp) {
				ImmutableSet.Builder<Element> result = ImmutableSet.builder();
				findReachableComponents(chainComp, result, Sets.<Element>newHashSet());
				return result.build();
			}

			private void findReachableComponents(Element chainComp, ImmutableSet.Builder<Element> reachableComps,
												 Set<Element> visitedComps) {
				if (!visitedComps.add(chainComp)) {
					return;
				}

				for (ChainedElement following : ChainsExplorer.this.getFollowingElements(chainComp, FlowType.NOT_DATA)) {
					Element target = following.element;
					if (PanelComponentElements.is(target)) {
						reachableComps.add(target);
					} else if (ChainComponentElements.is(target)) {
						reachableComps.add(target);
						findReachableComponents(target, reachableComps, visitedComps);
					}
				}
			}
		});
	}

	// CACHED
	public boolean hasReachableImplicitTargets(Element chainComp) {
		ChainComponentElements.checkArgument(chainComp);
		return cache.get(chainComp, new Cache.Initializer1<Element, Boolean>() {
			@Override
			public Boolean init(Element chainComp) {
				return reachesImplicitTargets(chainComp, Sets.<Element>newHashSet());
			}

			private boolean reachesImplicitTargets(Element chainComp, Set<Element> visitedComps) {
				if (!visitedComps.add(chainComp)) {
					return false;
				}
				if (explorer.intModel().hasExitingImplicitFlow(chainComp)) {
					return true;
				}
				for (ChainedElement following : getFollowingElements(chainComp, FlowType.NOT_DATA)) {
					Element target = following.element;
					if (ChainComponentElements.is(target)) {
						if (reachesImplicitTargets(target, visitedComps)) {
							return true;
						}
					}
				}
				return false;
			}
		});
	}

	@MixinMethod
	// CACHED
	public Set<Element> getReachableTopPanels(Element element) {
		MElements.checkArgument(element);
		return cache.get(element, new Cache.Initializer1<Element, Set<Element>>() {
			@Override
			public Set<Element> init(Element element) {
				ImmutableSet.Builder<Element> result = ImmutableSet.builder();
				findReachableTopPanels(element, result, Sets.<Element>newHashSet());
				return result.build();
			}

			private void findReachableTopPanels(Element element, ImmutableSet.Builder<Element> reachableTopPanels,
											   Set<Element> visitedElements) {
				if (!visitedElements.add(element)) {
					return;
				}

				for (ChainedElement following : ChainsExplorer.this.getFollowingElements(element, FlowType.NOT_DATA)) {
					Element target = following.element;
					if (PanelElements.is(target) || PanelComponentElements.is(target)) {
						reachableTopPanels.add(MElements.getClosestTopPanel(target).get());
					} else if (ChainComponentElements.is(target)) {
						findReachableTopPanels(target, reachableTopPanels, visitedElements);
					}
				}
			}
		});
	}

	// Internal methods
	private final Function<Element, ChainedElement> FLOW_TO_TARGET_CHAINED_ELEMENT = new Function<Element, ChainedElement>() {
		@Override
		public ChainedElement apply(Element flow) {
			return new ChainedElement(FlowElements.getTargetFloating(flow), flow);
		}
	};
	private final Function<Element, ChainedElement> FLOW_TO_SOURCE_CHAINED_ELEMENT = new Function<Element, ChainedElement>() {
		@Override
		public ChainedElement apply(Element flow) {
			return new ChainedElement(FlowElements.getSourceFloating(flow), flow);
		}
	};
	private final Function<Element, ChainedElement> IMPL_TO_CHAINED_ELEMENT = new Function<Element, ChainedElement>() {
		@Override
		public ChainedElement apply(Element element) {
			return new ChainedElement(element, null);
		}
	};

	/**
	 * Exiting flows mapped to their targets, with outgoing teleport targets appended.
	 * Iterables.transform and concat return lazy views, so the model is read when the result is
	 * iterated.
	 */
	private Iterable<ChainedElement> getFollowingElements(Element chainComp, FlowType... includedFlowTypes) {
		Iterable<Element> exitingFlows = explorer.intModel().getExitingFlows(chainComp, includedFlowTypes);
		Iterable<ChainedElement> result = Iterables.transform(exitingFlows, FLOW_TO_TARGET_CHAINED_ELEMENT);
		Iterable<Element> teleTargets = explorer.intModel().getOutgoingTeleportTargets(chainComp);
		if (!Iterables.isEmpty(teleTargets)) {
			result = Iterables.concat(result, Iterables.transform(teleTargets, IMPL_TO_CHAINED_ELEMENT));
		}
		return result;
	}

	/**
	 * Mirror of getFollowingElements: entering flows mapped to their sources, with incoming
	 * teleport sources appended.
	 */
	private Iterable<ChainedElement> getPrecedingElements(Element chainComp, FlowType... includedFlowTypes) {
		Iterable<Element> enteringFlows = explorer.intModel().getEnteringFlows(chainComp, includedFlowTypes);
		Iterable<ChainedElement> result = Iterables.transform(enteringFlows, FLOW_TO_SOURCE_CHAINED_ELEMENT);
		Iterable<Element> teleSources = explorer.intModel().getIncomingTeleportSources(chainComp);
		if (!Iterables.isEmpty(teleSources)) {
			result = Iterables.concat(result, Iterables.transform(teleSources, IMPL_TO_CHAINED_ELEMENT));
		}
		return result;
	}

	/**
	 * A neighbour plus the flow that links it; flow is null for teleport links, which callers test
	 * before using it.
	 */
	private static final class ChainedElement {
		final Element element;
		@Nullable
		final Element flow;

		ChainedElement(Element element, @Nullable Element flow) {
			this.element = element;
			this.flow = flow;
		}
	}

	// Chain activation info

	@MixinMethod
	// CACHED
	public Set<Element> getSecondaryActivatingFlows(Element chainComp) {
		return doGetChainActivationInfo(chainComp).secondaryActivatingFlows;
	}

	/**
	 * Filters the cached flows to those whose closest top panel is the very same object as
	 * sourceTopPanel. The result is a new mutable set built on each call.
	 */
	public Set<Element> getSecondaryActivatingFlows(Element chainComp, Element sourceTopPanel) {
		Preconditions.checkArgument(PanelElements.is(sourceTopPanel) && PanelElements.isTop(sourceTopPanel),
				"Not a top-level panel - %s", sourceTopPanel);
		Set<Element> result = Sets.newHashSet();
		for (Element flow : doGetChainActivationInfo(chainComp).secondaryActivatingFlows) {
			if (MElements.getClosestTopPanel(flow).orNull() == sourceTopPanel) {
				result.add(flow);
			}
		}
		return result;
	}

	public Set<Element> getSecondaryPrecedingComponents(Element chainComp) {
		return doGetChainActivationInfo(chainComp).precedingComponents;
	}

	/**
	 * Activation info is only computed for a component with at least one activating entering flow
	 * of any type; all others share the EMPTY instance.
	 */
	private ChainActivationInfo doGetChainActivationInfo(Element chainComp) {
		ChainComponentElements.checkArgument(chainComp);
		return cache.get(chainComp, new Cache.Initializer1<Element, ChainActivationInfo>() {
			@Override
			public ChainActivationInfo init(Element chainComp) throws Exception {
				// firstOfChain = has at least one activating flow
				Iterable<Element> enteringFlows = explorer.intModel().getEnteringFlows(chainComp);
				boolean firstOfChain = false;
				for (Element flow : enteringFlows) {
					if (explorer.panelPropagation().isActivatingFlow(flow)) {
						firstOfChain = true;
						break;
					}
				}
				if (!firstOfChain) {
					return ChainActivationInfo.EMPTY;
				}
				ChainActivationInfo.Builder builder = new ChainActivationInfo.Builder();
				computeActivationInfo(chainComp, builder);
				return builder.build();
			}

			// Scans the component's own entering flows, then the data flows entering every
			// component from getReachableComponents, which includes panel components as well as
			// chain components.
			private void computeActivationInfo(Element chainComp, ChainActivationInfo.Builder builder) {
				// add data flows entering chainComp
				Iterable<Element> enteringFlows = explorer.intModel().getEnteringFlows(chainComp);
				addComponentActivationInfo(enteringFlows, true, chainComp, builder);
				// add related flows from other reachable chain components
				for (Element reachableChainComp : getReachableComponents(chainComp)) {
					Iterable<Element> reachableChainCompEnteringFlows = explorer.intModel().getEnteringFlows(reachableChainComp,
							FlowType.DATA);
					addComponentActivationInfo(reachableChainCompEnteringFlows, true, chainComp, builder);
				}
			}

			// Keeps only flows named DataFlow. A flow is recorded when it sits inside some top
			// panel. When findCollectors is set and the source is a chain collector, that
			// collector becomes a preceding component unless it is the initial one, and its own
			// entering flows are scanned once more with findCollectors off. So collectors are
			// followed one level deep: a collector feeding another collector adds the second one's
			// flows but not the collectors that feed it.
			private void addComponentActivationInfo(Iterable<Element> enteringFlows, boolean findCollectors,
													Element initialChainComp, ChainActivationInfo.Builder builder) {
				for (Element flow : enteringFlows) {
					if (!"DataFlow".equals(flow.getName())) {
						continue;
					}
					Element flowSource = FlowElements.getSourceFloating(flow);
					// mark flows located within a top-level panel
					if (MElements.getClosestTopPanel(flow).isPresent()) {
						builder.secondaryActivatingFlows.add(flow);
					}
					// mark flows from other chains that propagate activation data
					if (findCollectors && WRChainCollectorElements.is(flowSource)) {
						if (flowSource != initialChainComp) {
							builder.precedingComponents.add(flowSource);
						}
						// add activating components from other data flows as well
						addComponentActivationInfo(explorer.intModel().getEnteringFlows(flowSource), false, initialChainComp,
								builder);
					}
				}
			}
		});
	}

	private static class ChainActivationInfo {
		/**
		 * Shared result for components that are not first of a chain; its sets are empty and
		 * immutable.
		 */
		static final ChainActivationInfo EMPTY = new Builder().build();

		static class Builder {
			final ImmutableSet.Builder<Element> secondaryActivatingFlows = ImmutableSet.builder();
			final ImmutableSet.Builder<Element> precedingComponents = ImmutableSet.builder();

			ChainActivationInfo build() {
				return new ChainActivationInfo(this);
			}
		}

		final Set<Element> secondaryActivatingFlows;
		final Set<Element> precedingComponents;

		private ChainActivationInfo(ChainActivationInfo.Builder builder) {
			secondaryActivatingFlows = builder.secondaryActivatingFlows.build();
			precedingComponents = builder.precedingComponents.build();
		}
	}

	@MixinMethod
	// CACHED
	public Set<Element> getSecondaryInterPanelFlows(Element topPanel, Element sourceTopPanel) {
		Preconditions.checkArgument(PanelElements.is(topPanel) && PanelElements.isTop(topPanel), "Not a top-level panel - %s", topPanel);
		Preconditions.checkArgument(PanelElements.is(sourceTopPanel) && PanelElements.isTop(sourceTopPanel),
				"Not a top-level panel - %s", sourceTopPanel);

		if (topPanel == sourceTopPanel) {
			return ImmutableSet.of();
		}
		return cache.get(topPanel, sourceTopPanel, new Cache.Initializer2<Element, Element, Set<Element>>() {
			@Override
			public Set<Element> init(Element topPanel, Element sourceTopPanel) {
				ImmutableSet.Builder<Element> result = ImmutableSet.builder();
				for (Element enteringFlow : explorer.intModel().getEnteringFlows(topPanel, FlowType.DATA)) {
					Element sourceElement = FlowElements.getSource(enteringFlow);
					if (MElements.getClosestTopPanel(sourceElement).orNull() == sourceTopPanel) {
						result.add(enteringFlow);
					}
				}
				return result.build();
			}
		});
	}

}
