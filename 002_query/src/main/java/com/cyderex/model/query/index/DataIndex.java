/*
 * Implements Index over one Data snapshot given at construction, and each method is a direct read
 * of a Data field. The id-reference lookups throw UnsupportedOperationException when the
 * attribute, or attribute and element pair, was never registered in Data. Callers therefore get an
 * error for unindexed references rather than an empty result. The other keyed lookups return an
 * empty collection for an unknown key, because Multimap.get never returns null.
 */
package com.cyderex.model.query.index;

import com.google.common.base.Preconditions;
import com.google.common.collect.Multimap;

import java.util.Collection;

import javax.annotation.Nullable;

import org.dom4j.Element;
import org.dom4j.QName;

/**
 * Index implementation that obtains all data from the supplied {@link Data} model object.
 */
final class DataIndex implements Index {
	
	/**
	 * The only state; set once and never replaced, so every call reads the same snapshot.
	 */
	private final Data data;
	
	DataIndex(Data data) {
		this.data = Preconditions.checkNotNull(data);
	}

	/**
	 * Returns null when no indexed element has this id.
	 */
	@Nullable
	public Element getById(String id) {
		Preconditions.checkNotNull(id);
		return data.elementsById.get(id);
	}

	/**
	 * Only the local name of attributeQName is used, so QNames with the same local name but
	 * different namespaces reach the same entry; the qualified name appears only in the error
	 * message.
	 */
	public Collection<Element> getByIdRef(String idref,
			QName attributeQName) {
		Preconditions.checkNotNull(idref);
		Multimap<String, Element> elementsByIdref =
				data.idrefsByAttr.get(attributeQName.getName());
		// Null here means the attribute was never registered. A registered attribute with no match
		// for idref falls through and returns an empty collection.
		if (elementsByIdref == null) {
			throw new UnsupportedOperationException(String.format(
					"Index does not know about '%s' id references",
					attributeQName.getQualifiedName()));
		}
		return elementsByIdref.get(idref);
	}

	/**
	 * Looks up the table cell whose row is the attribute local name and whose column is the
	 * element local name; namespaces are again ignored.
	 */
	public Collection<Element> getByIdRef(String idref,
			QName attributeQName, QName elementQName) {
		Preconditions.checkNotNull(idref);
		Multimap<String, Element> elementsByIdref = data.idrefsByAttrElem.get(
				attributeQName.getName(), elementQName.getName());
		// Thrown when this exact pair was not registered, even if the attribute alone is known in
		// idrefsByAttr.
		if (elementsByIdref == null) {
			throw new UnsupportedOperationException(String.format(
					"Index does not know about '%s' id references specific to '%s' elements",
					attributeQName.getQualifiedName(), elementQName.getQualifiedName()));
		}
		return elementsByIdref.get(idref);
	}

	/**
	 * The getAll methods return the list stored in Data directly, without copying or filtering.
	 */
	public Collection<Element> getAllAreas() {
		return data.allAreas;
	}
	
	public Collection<Element> getAllActionDefinitions() {
		return data.allActionDefinitions;
	}

	public Collection<Element> getAllActions() {
		return data.allActions;
	}
	
	public Collection<Element> getAllDomainClasses() {
		return data.allDomainClasses;
	}

	public Collection<Element> getAllFloatingEvents() {
		return data.allFloatingEvents;
	}

	public Collection<Element> getAllFlows() {
		return data.allFlows;
	}

	public Collection<Element> getAllModules() {
		return data.allModules;
	}

	public Collection<Element> getAllOperations() {
		return data.allOperations;
	}

	public Collection<Element> getAllPackages() {
		return data.allPackages;
	}
	
	public Collection<Element> getAllPossibleEntranceElements() {
		return data.allPossibleEntranceElements;
	}

	public Collection<Element> getAllProtectedElements() {
		return data.allProtectedElements;
	}

	public Collection<Element> getAllPortDefinitions() {
		return data.allPortDefinitions;
	}

	public Collection<Element> getAllTopMasterPanels() {
		return data.allTopMasterPanels;
	}

	public Collection<Element> getAllTopPrimaryPanels() {
		return data.allTopPrimaryPanels;
	}

	public Collection<Element> getAllValidationRules() {
		return data.allValidationRules;
	}

	public Collection<Element> getAllViewComponents() {
		return data.allViewComponents;
	}

	public Collection<Element> getAllWRChainCollectors() {
		return data.allWRChainCollectors;
	}

	public Collection<Element> getAllWRPageCollectors() {
		return data.allWRPageCollectors;
	}

	public Collection<Element> getAllXorPages() {
		return data.allXorPages;
	}

	/**
	 * Returns the HashSet held in Data; it contains no duplicates.
	 */
	public Collection<Element> getAjaxGenericPages() {
		return data.ajaxGenericPages;
	}

	public Collection<Element> getSelectiveRefreshGenericPages() {
		return data.selectiveRefreshGenericPages;
	}

	/**
	 * Returns an empty collection for a class id with no recorded sub classes.
	 */
	public Collection<String> getDomainClassSubClassIds(String dclassId) {
		Preconditions.checkNotNull(dclassId);
		return data.dclassSubClassIds.get(dclassId);
	}

	/**
	 * Returns an empty collection when no flows were recorded for this panel.
	 */
	public Collection<Element> getPanelFlows(Element topPanel) {
		Preconditions.checkNotNull(topPanel);
		return data.tpFlows.get(topPanel);
	}

	public Collection<Element> getPanelNavigationFlows(Element topPanel) {
		Preconditions.checkNotNull(topPanel);
		return data.tpNavFlows.get(topPanel);
	}

	/**
	 * The four generic-page methods each read a different multimap and return an empty collection
	 * when no event ids were recorded for the page.
	 */
	public Collection<String> getGenericPageAjaxEventIds(Element topGenericPage) {
		Preconditions.checkNotNull(topGenericPage);
		return data.tgpAjaxEventIds.get(topGenericPage);
	}

	public Collection<String> getGenericPageSelectiveRefreshEventIds(
			Element topGenericPage) {
		Preconditions.checkNotNull(topGenericPage);
		return data.tgpSelectiveRefreshEventIds.get(topGenericPage);
	}

	public Collection<String> getGenericPageWaitingDialogEventIds(
			Element topGenericPage) {
		Preconditions.checkNotNull(topGenericPage);
		return data.tgpWaitingDialogEventIds.get(topGenericPage);
	}

	public Collection<String> getGenericPageClientLogicEventIds(
			Element topGenericPage) {
		Preconditions.checkNotNull(topGenericPage);
		return data.tgpClientLogicEventIds.get(topGenericPage);
	}

}
