/*
 * Declares read-only queries over an indexed model, on top of the lookups inherited from
 * ElementRetriever. Most methods return every element of one kind found in the document. The rest
 * take a domain class id, a panel or a generic page element and return the flows or event ids
 * recorded for it. IndexerResult.getIndex builds one from the data gathered by DocumentIndexer.
 */
package com.cyderex.model.query.index;

import com.cyderex.model.ElementRetriever;

import java.util.Collection;

import org.dom4j.Element;

/**
 * Provides indexed access to interaction model elements that are retrieved efficiently using the services provided
 * by {@link DocumentIndexerTraverser}.
 * 
 */
public interface Index extends ElementRetriever {

    Collection<Element> getAllAreas();
    
    Collection<Element> getAllActionDefinitions();
    
    Collection<Element> getAllActions();
    
    Collection<Element> getAllDomainClasses();
    
    Collection<Element> getAllFloatingEvents();
    
    Collection<Element> getAllFlows();
    
    Collection<Element> getAllModules();
    
    Collection<Element> getAllOperations();
    
    Collection<Element> getAllPackages();
    
    Collection<Element> getAllPossibleEntranceElements();
    
    Collection<Element> getAllProtectedElements();
    
    Collection<Element> getAllPortDefinitions();
    
    Collection<Element> getAllTopMasterPanels();
    
    Collection<Element> getAllTopPrimaryPanels();
    
    Collection<Element> getAllValidationRules();
    
    Collection<Element> getAllViewComponents();
    
    Collection<Element> getAllWRChainCollectors();
    
    Collection<Element> getAllWRPageCollectors();
    
    Collection<Element> getAllXorPages();
    
    Collection<Element> getAjaxGenericPages();
    
    Collection<Element> getSelectiveRefreshGenericPages();
    
    /**
     * Takes the id of a superclass, not an element, and returns ids of its subclasses.
     */
    Collection<String> getDomainClassSubClassIds(String domainClassId);
    
    /**
     * The panel argument is an element, looked up as the key the flows were recorded under.
     */
    Collection<Element> getPanelFlows(Element panel);
    
    Collection<Element> getPanelNavigationFlows(Element panel);
    
    /**
     * Returns event ids as strings, not the event elements.
     */
    Collection<String> getGenericPageAjaxEventIds(Element genericPage);
    
    Collection<String> getGenericPageSelectiveRefreshEventIds(Element genericPage);
    
    Collection<String> getGenericPageWaitingDialogEventIds(Element genericPage);
    
    Collection<String> getGenericPageClientLogicEventIds(Element genericPage);
    
}
