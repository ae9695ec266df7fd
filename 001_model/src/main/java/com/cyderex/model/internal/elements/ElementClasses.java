/*
 * Groups model element names into named, immutable category sets, so other code can test an
 * element's kind by membership instead of listing names inline. Most sets hold plain strings,
 * while the layout sets at the end hold namespace-qualified QName values taken from ElementNames.
 * Several sets are composed from earlier ones, so a name added to a base set also appears in every
 * set built from it.
 */
package com.cyderex.model.internal.elements;

import com.google.common.collect.ImmutableSet;
import com.cyderex.model.ElementNames;

import java.util.Set;

import org.dom4j.QName;

/**
 * Interface fields are implicitly public static final and are initialized in textual order, so a
 * set built from another must be declared after it; a forward reference by simple name does not
 * compile.
 */
public interface ElementClasses {
	// @formatter:off
	Set<String> ROOTS= 
		ImmutableSet.of(
			"WebProject");
	Set<String> BAGS= 
		ImmutableSet.of(
			"Events", 
			"Operations", 
			"Parameters", 
			"ServiceDataProviders", 
			"VRules", 
			"ViewComponents");
	Set<String> FLOATING_EVENTS_BAG_CONTAINERS= 
		ImmutableSet.of(
			"Area", 
			"ActionDefinition", 
			"AppView", 
			"ContentModuleDefinition", 
			"HybridModuleDefinition", 
			"Job", 
			"ScreenSet", 
			"ServicePort", 
			"SiteView", 
			"WebView");
	Set<String> UML_REALM_CONTAINERS= 
		ImmutableSet.of(
			"DomainModel");
	Set<String> IFML_REALM_CONTAINERS= 
		ImmutableSet.of(
			"AppView", 
			"ContentModuleDefinition", 
			"HybridModuleDefinition", 
			"SiteView", 
			"WebView");
	Set<String> OML_REALM_CONTAINERS= 
		ImmutableSet.of(
			"ActionDefinition", 
			"Job", 
			"ServicePort");
	Set<String> DOMAIN_CLASS_CONTAINERS= 
		ImmutableSet.of(
			"DomainModel", 
			"Package");
	Set<String> ASSOCIATION_ROLES= 
		ImmutableSet.of(
			"AssociationRole1", 
			"AssociationRole2");
	Set<String> TOP_MAPPED_ELEMENTS= 
		ImmutableSet.of(
			"Class", 
			"Association");
	Set<String> NON_MAPPING_DOMAIN_ELEMENTS= 
		ImmutableSet.of(
			"Class", 
			"Attribute", 
			"Association", 
			"AssociationRole1", 
			"AssociationRole2", 
			"Generalization", 
			"Package", 
			"SubType");
	Set<String> DOMAIN_SERVICE_ELEMENTS= 
		ImmutableSet.of(
			"ServiceClass", 
			"ServiceRole", 
			"ServiceMethod");
	Set<String> RESTRICTION_PARTS= 
		ImmutableSet.of(
			"AttributesRestrictionCondition", 
			"UserAssociationRoleRestrictionCondition");
	Set<String> INPUT_PORT_DEFINITIONS= 
		ImmutableSet.of(
			"InputPortDefinition");
	Set<String> OUTPUT_PORT_DEFINITIONS= 
		ImmutableSet.of(
			"OutputPortDefinition", 
			"SuccessPortDefinition", 
			"ErrorPortDefinition");
	/**
	 * Union of the input and output port definition names, four entries in all; Guava's builder
	 * drops duplicates, so any overlap between the two sources would not fail.
	 */
	Set<String> PORT_DEFINITIONS= 
		ImmutableSet.<String> builder()
			.addAll(INPUT_PORT_DEFINITIONS)
			.addAll(OUTPUT_PORT_DEFINITIONS)
		.build();
	Set<String> DEFINITION_CONTAINERS= 
		ImmutableSet.of(
			"ModuleView", 
			"ModulePackage");
	Set<String> MODULE_DEFINITIONS= 
		ImmutableSet.of(
			"ContentModuleDefinition", 
			"HybridModuleDefinition");
	/**
	 * Module definition names plus "ActionDefinition", giving three entries.
	 */
	Set<String> DEFINITIONS= 
		ImmutableSet.<String> builder()
			.addAll(MODULE_DEFINITIONS)
			.add("ActionDefinition")
		.build();
	Set<String> FLOWS= 
		ImmutableSet.of(
			"DataFlow", 
			"ErrorFlow", 
			"NavigationFlow", 
			"SuccessFlow");
	Set<String> PORTS= 
		ImmutableSet.of(
			"InputPort", 
			"OutputPort");
	/**
	 * Nine listed names plus the two PORTS and the four PORT_DEFINITIONS, fifteen entries in
	 * total; editing either of those sets changes this one too.
	 */
	Set<String> BUILTIN_PARAMETER_HOLDERS= 
		ImmutableSet.<String> builder()
			.add(
			"AbstractPage", 
			"Action", 
			"Area", 
			"MasterContainer", 
			"Module", 
			"Page", 
			"Screen", 
			"ScreenSet", 
			"Toolbar")
			.addAll(PORTS)
			.addAll(PORT_DEFINITIONS)
		.build();
	Set<String> ACTION_EVENTS= 
		ImmutableSet.of(
			"SuccessEvent", 
			"ErrorEvent");
	Set<String> BUILTIN_AMBIGUOUS_COMPONENTS= 
		ImmutableSet.of(
			"Module", 
			"Action");
	Set<String> BUILTIN_CHAIN_COMPONENTS= 
		ImmutableSet.of(
			"InputPortDefinition", 
			"OutputPortDefinition", 
			"SuccessPortDefinition", 
			"ErrorPortDefinition", 
			"JumpEvent", 
			"LandingEvent", 
			"SetContextEvent", 
			"WRChainCollector");
	Set<String> SIDE_CHAIN_COMPONENTS= 
		ImmutableSet.of(
			"GetContext", 
			"SetContextEvent");
	Set<String> BUILTIN_PANEL_COMPONENTS= 
		ImmutableSet.of(
			"WRPageCollector");
	Set<String> VIEWS= 
		ImmutableSet.of(
			"AppView", 
			"ModuleView", 
			"ServiceView", 
			"SiteView", 
			"WebView");
	/**
	 * Every primary view is also in VIEWS, and HOME_HOLDERS below reuses this set.
	 */
	Set<String> PRIMARY_VIEWS= 
		ImmutableSet.of(
			"AppView", 
			"SiteView", 
			"WebView");
	/**
	 * Refers to the same set instance as PRIMARY_VIEWS rather than a copy, so both always hold
	 * identical members.
	 */
	Set<String> HOME_HOLDERS= 
		PRIMARY_VIEWS;
	Set<String> LANDMARK_HOLDERS= 
		ImmutableSet.of(
			"AppView", 
			"Area", 
			"HybridModuleDefinition", 
			"SiteView", 
			"WebView");
	Set<String> DEFAULT_HOLDERS= 
		ImmutableSet.of(
			"Area", 
			"Alternative");
	Set<String> BUILTIN_POSSIBLE_ENTRANCES= 
		ImmutableSet.of(
			"Action", 
			"Area", 
			"AppView", 
			"InputPort", 
			"Page", 
			"Screen", 
			"SiteView", 
			"WebView");
	Set<String> AREA_CONTAINERS= 
		ImmutableSet.of(
			"AppView", 
			"Area", 
			"SiteView", 
			"ScreenSet", 
			"WebView");
	Set<String> MASTER_PANELS= 
		ImmutableSet.of(
			"AbstractPage", 
			"MasterContainer", 
			"Toolbar");
	Set<String> PANELS= 
		ImmutableSet.<String> builder()
			.add(
			"AbstractPage", 
			"Page", 
			"Screen", 
			"MasterContainer", 
			"Toolbar", 
			"ContentModuleDefinition")
		.build();
	Set<String> PRIMARY_PANELS= 
		ImmutableSet.of(
			"Page", 
			"Screen");
	Set<String> TOP_PANEL_CONTAINERS= 
		ImmutableSet.<String> builder()
			.add(
			"Area", 
			"AppView", 
			"ScreenSet", 
			"SiteView", 
			"HybridModuleDefinition", 
			"WebView")
		.build();
	Set<String> GENERIC_FIELDS= 
		ImmutableSet.of(
			"Field", 
			"SelectionField", 
			"MultiSelectionField");
	Set<String> CONDITIONAL_EXPRESSION_PARTS= 
		ImmutableSet.of(
			"KeyCondition", 
			"AttributesCondition", 
			"AssociationRoleCondition");
	Set<String> INTERACTION_LAYOUT_DECORATION_HOLDERS= 
		ImmutableSet.of(
			"WebModel", 
			"SiteView", 
			"Area", 
			"AppView", 
			"ScreenSet", 
			"WebView");
	/**
	 * Unlike the string sets above, these hold QName values, so a match needs both the name and
	 * the namespace defined in ElementNames.
	 */
	Set<QName> LAYOUT_PANELS= 
		ImmutableSet.of(
			ElementNames.LAYOUT_PAGE, 
			ElementNames.LAYOUT_MASTER_CONTAINER, 
			ElementNames.LAYOUT_SCREEN, 
			ElementNames.LAYOUT_TOOLBAR);
	Set<QName> LAYOUT_LOCATIONS= 
		ImmutableSet.of(
			ElementNames.LAYOUT_CELL, 
			ElementNames.LAYOUT_CUSTOM_LOCATION);
	Set<QName> LAYOUT_COMPONENT_PARTS= 
		ImmutableSet.of(
			ElementNames.LAYOUT_ATTRIBUTE, 
			ElementNames.LAYOUT_FIELD, 
			ElementNames.LAYOUT_EVENT);
	/**
	 * Three interactor names plus the three component parts, six entries.
	 */
	Set<QName> LAYOUT_INTERACTORS= 
		ImmutableSet.<QName> builder()
			.add(
			ElementNames.LAYOUT_SUB_PAGE, 
			ElementNames.LAYOUT_MODULE, 
			ElementNames.LAYOUT_COMPONENT)
			.addAll(LAYOUT_COMPONENT_PARTS)
		.build();
	/**
	 * Every interactor plus the grid, seven entries, iterated in insertion order as Guava
	 * immutable sets keep it.
	 */
	Set<QName> LAYOUT_ITEMS= 
		ImmutableSet.<QName> builder()
			.addAll(LAYOUT_INTERACTORS)
			.add(ElementNames.LAYOUT_GRID)
		.build();
	// @formatter:on
}
