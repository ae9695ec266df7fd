/*
 * Precomputed lookups over a dom4j element model: elements by id, elements that reference an id
 * through an attribute (optionally narrowed to one element name), per-category element lists, and
 * multimaps keyed by domain class id, top panel or top generic page. Code in the same package adds
 * directly to the package-visible Builder fields, then calls build(). The private constructor
 * copies or builds every field into a new collection, so the returned Data is a snapshot. Most of
 * those collections are Guava immutable types; the two generic-page sets are HashSet copies. The
 * two buildMultimaps overloads finish the nested per-attribute multimap builders.
 */
package com.cyderex.model.query.index;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.google.common.collect.Table;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Element;

/**
 * Represents all data that optimize the result of queries.
 */
final class Data {

	/**
	 * Mutable staging area with no setters; callers add straight into the fields. For the two
	 * nested id-reference structures, an entry must be created for each attribute name (or
	 * attribute and element pair) that is to be indexed. Only keys present at build time become
	 * queryable, and DataIndex uses a missing key to tell an unindexed attribute apart from an
	 * empty result.
	 */
	static final class Builder {

		/**
		 * A plain HashMap, so putting the same id twice keeps only the last element;
		 * ImmutableMap.copyOf in the constructor rejects null keys and values.
		 */
		final Map<String, Element> elementsById = Maps.newHashMap();
		
		/**
		 * Keyed by attribute local name; each inner builder maps an id-reference value to the
		 * elements that carry it, keeping duplicates in insertion order.
		 */
		final Map<String, ImmutableMultimap.Builder<String, Element>> idrefsByAttr = Maps.newHashMap();

		/**
		 * Row key is the attribute local name and column key is the element local name, so
		 * references can be narrowed to one element type.
		 */
		final Table<String, String, ImmutableMultimap.Builder<String, Element>> idrefsByAttrElem =
			HashBasedTable.create();
		
		/**
		 * Each list builder keeps every addition in insertion order, including repeats.
		 */
		final ImmutableList.Builder<Element> allAreas = ImmutableList.builder();
		
		final ImmutableList.Builder<Element> allActionDefinitions =
				ImmutableList.builder();
		
		final ImmutableList.Builder<Element> allActions = ImmutableList.builder();
		
		final ImmutableList.Builder<Element> allDomainClasses = ImmutableList.builder();
		
		final ImmutableList.Builder<Element> allFloatingEvents = ImmutableList.builder();
		
		final ImmutableList.Builder<Element> allFlows = ImmutableList.builder();
		
		final ImmutableList.Builder<Element> allModules = ImmutableList.builder();
		
		final ImmutableList.Builder<Element> allOperations = ImmutableList.builder();
		
		final ImmutableList.Builder<Element> allPackages = ImmutableList.builder();
		
		final ImmutableList.Builder<Element> allPossibleEntranceElements =
				ImmutableList.builder();
		
		final ImmutableList.Builder<Element> allProtectedElements = ImmutableList.builder();
		
		final ImmutableList.Builder<Element> allPortDefinitions = ImmutableList.builder();
		
		final ImmutableList.Builder<Element> allTopMasterPanels = ImmutableList.builder();
		
		final ImmutableList.Builder<Element> allTopPrimaryPanels = ImmutableList.builder();
		
		final ImmutableList.Builder<Element> allValidationRules = ImmutableList.builder();
		
		final ImmutableList.Builder<Element> allViewComponents = ImmutableList.builder();
		
		final ImmutableList.Builder<Element> allWRChainCollectors = ImmutableList.builder();
		
		final ImmutableList.Builder<Element> allWRPageCollectors = ImmutableList.builder();
		
		final ImmutableList.Builder<Element> allXorPages = ImmutableList.builder();
		
		/**
		 * A set builder, so adding the same element twice keeps a single entry.
		 */
		final ImmutableSet.Builder<Element> ajaxGenericPages = ImmutableSet.builder();
		
		final ImmutableSet.Builder<Element> selectiveRefreshGenericPages = ImmutableSet.builder();
		
		/**
		 * Maps a domain class id to the ids of its sub classes.
		 */
		final ImmutableMultimap.Builder<String, String> dclassSubClassIds = ImmutableMultimap.builder();
		
		final ImmutableMultimap.Builder<Element, Element> tpFlows = ImmutableMultimap.builder();
		
		final ImmutableMultimap.Builder<Element, Element> tpNavFlows = ImmutableMultimap.builder();
		
		final ImmutableMultimap.Builder<Element, String> tgpAjaxEventIds = ImmutableMultimap.builder();
		
		final ImmutableMultimap.Builder<Element, String> tgpSelectiveRefreshEventIds =
				ImmutableMultimap.builder();
		
		final ImmutableMultimap.Builder<Element, String> tgpWaitingDialogEventIds =
				ImmutableMultimap.builder();
		
		final ImmutableMultimap.Builder<Element, String> tgpClientLogicEventIds =
				ImmutableMultimap.builder();

		/**
		 * Later additions to this Builder do not show up in the returned Data, because every field
		 * is copied or built into a new collection.
		 */
		Data build() {
			return new Data(this);
		}
		
	}
	
	
	final Map<String, Element> elementsById;
	
	/**
	 * Holds only the attributes registered in the Builder; a missing key means "not indexed", not
	 * "no references".
	 */
	final Map<String, Multimap<String, Element>> idrefsByAttr;
	
	/**
	 * Same rule as idrefsByAttr, but per attribute and element pair.
	 */
	final Table<String, String, Multimap<String, Element>> idrefsByAttrElem;
	
	final List<Element> allAreas;
	
	final List<Element> allActionDefinitions;
	
	final List<Element> allActions;
	
	final List<Element> allDomainClasses;
	
	final List<Element> allFloatingEvents;
	
	final List<Element> allFlows;
	
	final List<Element> allModules;
	
	final List<Element> allOperations;
	
	final List<Element> allPackages;
	
	final List<Element> allPossibleEntranceElements;
	
	final List<Element> allProtectedElements;
	
	final List<Element> allPortDefinitions;
	
	final List<Element> allTopMasterPanels;
	
	final List<Element> allTopPrimaryPanels;
	
	final List<Element> allValidationRules;
	
	final List<Element> allViewComponents;
	
	final List<Element> allWRChainCollectors;
	
	final List<Element> allWRPageCollectors;
	
	final List<Element> allXorPages;
	
	/**
	 * A HashSet copy of the built set, so iteration follows hashing order rather than insertion
	 * order.
	 */
	final Set<Element> ajaxGenericPages;
	
	final Set<Element> selectiveRefreshGenericPages;

	final Multimap<String, String> dclassSubClassIds;
	
	final Multimap<Element, Element> tpFlows;
	
	final Multimap<Element, Element> tpNavFlows;
	
	final Multimap<Element, String> tgpAjaxEventIds;
	
	final Multimap<Element, String> tgpSelectiveRefreshEventIds;
	
	final Multimap<Element, String> tgpWaitingDialogEventIds;
	
	final Multimap<Element, String> tgpClientLogicEventIds;
	
	/**
	 * Each field is converted independently, so the order of these assignments does not matter.
	 */
	private Data(Builder builder) {
		this.elementsById = ImmutableMap.copyOf(builder.elementsById);
		this.idrefsByAttr = buildMultimaps(builder.idrefsByAttr);
		this.idrefsByAttrElem = buildMultimaps(builder.idrefsByAttrElem);
		this.allAreas = builder.allAreas.build();
		this.allActionDefinitions = builder.allActionDefinitions.build();
		this.allActions = builder.allActions.build();
		this.allDomainClasses = builder.allDomainClasses.build();
		this.allFloatingEvents = builder.allFloatingEvents.build();
		this.allFlows = builder.allFlows.build();
		this.allModules = builder.allModules.build();
		this.allOperations = builder.allOperations.build();
		this.allPackages = builder.allPackages.build();
		this.allPossibleEntranceElements = builder.allPossibleEntranceElements.build();
		this.allProtectedElements = builder.allProtectedElements.build();
		this.allPortDefinitions = builder.allPortDefinitions.build();
		this.allTopMasterPanels = builder.allTopMasterPanels.build();
		this.allTopPrimaryPanels = builder.allTopPrimaryPanels.build();
		this.allValidationRules = builder.allValidationRules.build();
		this.allViewComponents = builder.allViewComponents.build();
		this.allWRChainCollectors = builder.allWRChainCollectors.build();
		this.allWRPageCollectors = builder.allWRPageCollectors.build();
		this.allXorPages = builder.allXorPages.build();
		this.ajaxGenericPages = Sets.newHashSet(builder.ajaxGenericPages.build());
		this.selectiveRefreshGenericPages = Sets.newHashSet(builder.selectiveRefreshGenericPages.build());
		this.dclassSubClassIds = builder.dclassSubClassIds.build();
		this.tpFlows = builder.tpFlows.build();
		this.tpNavFlows = builder.tpNavFlows.build();
		this.tgpAjaxEventIds = builder.tgpAjaxEventIds.build();
		this.tgpSelectiveRefreshEventIds = builder.tgpSelectiveRefreshEventIds.build();
		this.tgpWaitingDialogEventIds = builder.tgpWaitingDialogEventIds.build();
		this.tgpClientLogicEventIds = builder.tgpClientLogicEventIds.build();
	}
	
	/**
	 * Builds each inner multimap and keeps its key even when the builder is empty, so the
	 * attribute stays "known". Example: {"ref" -> [("A1", e1), ("A1", e2)]} becomes {"ref" ->
	 * {A1=[e1, e2]}}.
	 */
	private static <K, SK, SV> Map<K, Multimap<SK, SV>> buildMultimaps(Map<K, ImmutableMultimap.Builder<SK, SV>> buildersMap) {
		ImmutableMap.Builder<K, Multimap<SK, SV>> builder = ImmutableMap.builder();
		for (Map.Entry<K, ImmutableMultimap.Builder<SK, SV>> entry: buildersMap.entrySet()) {
			builder.put(entry.getKey(), entry.getValue().build());
		}
		return builder.build();
	}
	
	/**
	 * Table counterpart of the map overload: each cell's builder is built under the same row and
	 * column keys, and empty cells are kept as empty multimaps.
	 */
	private static <R, C, SK, SV> Table<R, C, Multimap<SK, SV>> buildMultimaps(Table<R, C, ImmutableMultimap.Builder<SK, SV>> buildersTable) {
		ImmutableTable.Builder<R, C, Multimap<SK, SV>> builder = ImmutableTable.builder();
		for (Table.Cell<R, C, ImmutableMultimap.Builder<SK, SV>> cell: buildersTable.cellSet()) {
			builder.put(cell.getRowKey(), cell.getColumnKey(), cell.getValue().build());
		}
		return builder.build();
	}

}
