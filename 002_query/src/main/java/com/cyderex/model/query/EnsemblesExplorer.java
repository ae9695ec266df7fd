package com.cyderex.model.query;

import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import com.cyderex.model.FlowType;
import com.cyderex.model.elements.ChainComponentElements;
import com.cyderex.model.elements.FlowElements;
import com.cyderex.model.elements.MElements;
import com.cyderex.model.elements.NavigationFlowElements;
import com.cyderex.model.query.cache.Cache;

import java.util.Set;

import org.dom4j.Element;

public final class EnsemblesExplorer extends AbstractSpecialExplorer<Explorer> {

	EnsemblesExplorer(Explorer explorer) {
		super(explorer);
	}

	/**
	 * Says whether an Ensemble member is displayed by way of an Ensemble Instance
	 * Modifier, i.e.: if its instances can be opened or replaced to new instances of
	 * the Ensemble.
	 * @param ensembleMember a Source View Component in an Ensemble
	 * @return
	 */
	public boolean isOpenedOrReplacedMember( final Element ensembleMember ) {
		Preconditions.checkArgument(
				MElements.isEnsembleMember( ensembleMember ),
				"Not an ensemble member" );

		// The answer is cached per member element, so the entering flows are scanned once per
		// member.
		return cache.get( ensembleMember, new Cache.Initializer1<Element, Boolean>() {

			@Override
			public Boolean init( Element ensembleMember ) {
				Iterable< Element> entering =
						explorer.intModel().getEnteringFlows( ensembleMember, FlowType.NAVIGATION );
				// True as soon as any entering navigation flow opens or replaces a window; a
				// member with no entering flows gives false.
				for ( Element e : entering )
					if ( NavigationFlowElements.isAjaxOpenWindow( e ) ||
							NavigationFlowElements.isAjaxReplaceWindow( e ) )
						return true;

				return false;
			}
		} );
	}

	/**
	 * Weak check: this looks if it's possible to reach at least one
	 * Ajax-Open-Window from the specified flow's target floating, if there are no
	 * cycles.
	 * @param navFlow a top level Navigation Flow
	 * @return
	 */
	public boolean isPossibleMemberOpeningFlow( final Element navFlow ) {
		Preconditions.checkArgument(
				"NavigationFlow".equals( navFlow.getName() ), "Not a navigation flow" );
		Preconditions.checkArgument(
				MElements.getClosestTopPanel( navFlow ).isPresent(),
				"Flow does not start from within a panel" );

		// Cached per flow; the visited set is created fresh for each computation, so cached
		// results never share visited state.
		return cache.get( navFlow, new Cache.Initializer1<Element, Boolean>() {
			
			@Override
			public Boolean init( Element navFlow ) {
				return reachesOpenWindow( navFlow, Sets.< Element> newHashSet() );
			}

			private boolean reachesOpenWindow(
					Element chainFlow, Set< Element> visitedFlows ) {
				// Each flow is visited at most once per query, so cycles among chained components
				// end the search with false for the repeated flow instead of recursing forever.
				if ( !visitedFlows.add( chainFlow ) )
					return false;

				if ( NavigationFlowElements.is( chainFlow ) && NavigationFlowElements.isAjaxOpenWindow( chainFlow ) )
					return true;

				Element target = FlowElements.getTargetFloating( chainFlow );
				// The search only continues through chain components; any other target ends this
				// branch with false.
				if ( ChainComponentElements.is( target ) )
					for ( Element targetFlow : explorer.intModel()
							.getExitingFlows( target, FlowType.NOT_DATA ) ) {
						// Stops at the first exiting flow that leads to an open-window flow; the
						// shared visited set means a flow reached by two paths is explored only
						// once.
						boolean targetReaches = reachesOpenWindow( targetFlow, visitedFlows );
						if ( targetReaches )
							return true;
					}

				return false;
			}
		} );
	}
}
