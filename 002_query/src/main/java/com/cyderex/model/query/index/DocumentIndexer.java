/*
 * Builds an index of one XML document in a single pass. The caller calls start, then one
 * startElement and one endElement for each element in document order, then end. Each element is
 * recorded by id and by the configured idref attributes. Inside the tracked domain model it feeds
 * domain class, generalization and package lists; outside it, it feeds interaction-model lists.
 * While a top panel is open it also gathers ajax and selective-refresh data for that panel. end
 * hands the data to an IndexerResult and resets the fields, so the same instance can index another
 * document.
 */
package com.cyderex.model.query.index;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Multimap;
import com.cyderex.commons.dom4j.Elements2;
import com.cyderex.model.Constants;
import com.cyderex.model.FlowType;
import com.cyderex.model.elements.ActionDefinitionElements;
import com.cyderex.model.elements.ActionElements;
import com.cyderex.model.elements.DomainClassElements;
import com.cyderex.model.elements.DomainModelElements;
import com.cyderex.model.elements.EventElements;
import com.cyderex.model.elements.FieldElements;
import com.cyderex.model.elements.FlowElements;
import com.cyderex.model.elements.GeneralizationElements;
import com.cyderex.model.elements.MElements;
import com.cyderex.model.elements.MasterPanelElements;
import com.cyderex.model.elements.ModuleElements;
import com.cyderex.model.elements.OperationElements;
import com.cyderex.model.elements.PackageElements;
import com.cyderex.model.elements.PanelElements;
import com.cyderex.model.elements.PortDefinitionElements;
import com.cyderex.model.elements.PrimaryPanelElements;
import com.cyderex.model.elements.ValidationRuleElements;
import com.cyderex.model.elements.ViewComponentElements;
import com.cyderex.model.elements.WRChainCollectorElements;
import com.cyderex.model.elements.WRPageCollectorElements;
import com.cyderex.model.web.elements.AreaElements;
import com.cyderex.model.web.elements.PageElements;
import com.cyderex.model.web.elements.XorPageElements;

import java.util.Map;

import javax.annotation.Nullable;

import org.dom4j.Element;

/**
 * Collects and indexes significant information from an XML document for fast retrieval.
 * Information includes, for example, linking between elements, event handlers configured
 * for pages in the top panel, and so on.
 */
public final class DocumentIndexer {

    /**
     * Maps an element name to an attribute that holds one idref, so registerElement knows which
     * references to record for that kind of element.
     */
    private static final Multimap<String, String> INDEXED_REF_ATTRS;
    /**
     * Maps an element name to an attribute whose value Elements2.attributeTokens splits into
     * several idrefs. It is built with no entries, so as it stands the loops over it in start and
     * registerElement add nothing.
     */
    private static final Multimap<String, String> INDEXED_REFS_ATTRS;

    static {
        // Maps each element name to the single-idref attributes indexed for it; each pair gets its
        // own idref multimap, and each attribute one over all its elements, pre-created in start()
        // so registerElement can assume they exist.
        ImmutableMultimap.Builder<String, String> mmap = ImmutableMultimap.builder();
        mmap.put("NavigationFlow", "to");
        mmap.put("DataFlow", "to");
        mmap.put("SuccessFlow", "to");
        mmap.put("ErrorFlow", "to");
        // Only JumpEvent indexes backTarget, so that attribute gets exactly one pair builder.
        mmap.put("JumpEvent", "backTarget");
        INDEXED_REF_ATTRS = mmap.build();

        ImmutableMultimap.Builder<String, String> refsMmap = ImmutableMultimap.builder();
        INDEXED_REFS_ATTRS = refsMmap.build();
    }


    /**
     * This builder is non-null only between start and end, and every public method uses it as the
     * "indexing in progress" flag.
     */
    @Nullable
    private Data.Builder data = null;
    /**
     * A repeated id is added once for each extra occurrence; ImmutableSet.Builder keeps each id
     * only once.
     */
    @Nullable
    private ImmutableSet.Builder<String> duplicatedElementIds = null;
    /**
     * Counts the elements that are open: the root is depth 1, its children depth 2.
     */
    private int depth = 0;
    /**
     * At most one of domainModel and topPanel is set at a time; isConsistentState asserts this
     * after every step.
     */
    @Nullable
    private Element domainModel = null;
    @Nullable
    private Element topPanel = null;
    
    public DocumentIndexer() {
    }
    
    /**
     * Throws if start is called again before end, which protects a half-built index. The reset of
     * depth and the tracked elements lets a reused instance begin clean.
     */
    public void start() {
        Preconditions.checkState(data == null, "Indexing already in progress");
        data = new Data.Builder();
        // A builder is created for every (attribute, element name) pair and for every attribute
        // before any element arrives, because registerElement fetches them with get and never
        // creates them.
        for (Map.Entry<String, String> entry : INDEXED_REF_ATTRS.entries()) {
            data.idrefsByAttrElem.put(entry.getValue(), entry.getKey(), ImmutableMultimap.<String, Element> builder());
            data.idrefsByAttr.put(entry.getValue(), ImmutableMultimap.<String, Element> builder());
        }
        for (Map.Entry<String, String> entry : INDEXED_REFS_ATTRS.entries()) {
            data.idrefsByAttrElem.put(entry.getValue(), entry.getKey(), ImmutableMultimap.<String, Element> builder());
            data.idrefsByAttr.put(entry.getValue(), ImmutableMultimap.<String, Element> builder());
        }
        duplicatedElementIds = ImmutableSet.builder();
        depth = 0;
        domainModel = null;
        topPanel = null;
    }
    
    /**
     * Must be paired with endElement on the same element, or depth and the tracked top panel or
     * domain model go out of step.
     */
    public void startElement(Element element) {
        Preconditions.checkNotNull(element);
        Preconditions.checkState(data != null, "No indexing in progress");
        
        // Update depth
        depth++;
        // The root element (depth 1) is skipped entirely: it is not registered by id and cannot
        // become the top panel or domain model.
        if (depth < 2) {
            return;
        } 

        // Track the current top panel or domain model
        if (domainModel == null && topPanel == null) {
            if (PanelElements.is(element)) {
                topPanel = element;
            } else if (DomainModelElements.is(element)) {
                domainModel = element;
            } 
        }
        assert isConsistentState();
        
        // Skip layout namespace elements inside the top panel
        if (topPanel != null && Constants.LAYOUT_NS.equals(element.getNamespace())) {
            return;
        }
        
        // Handle different data
        registerElement(element);
        if (domainModel != null) {
            registerElementInDomainModel(element);
        } else {
            registerElementInInteractionModel(element);
            if (topPanel != null) {
                registerElementInTopPanel(element);
            }
        }
    }
    
    /**
     * The tracked element is cleared only when this is that same instance (reference equality), so
     * ending a nested element leaves it in place. depth is decremented even for the root and for
     * skipped layout elements, matching every increment in startElement.
     */
    public void endElement(Element element) {
        Preconditions.checkNotNull(element);
        Preconditions.checkState(data != null, "No indexing in progress");
        
        if (topPanel == element) {
            topPanel = null;
        } else if (domainModel == element) {
            domainModel = null;
        } 
        depth--;
        
        assert isConsistentState();
    }
    
    /**
     * Builds the result first, then nulls the builders so a later start passes its state check.
     */
    public IndexerResult end() {
        Preconditions.checkState(data != null, "No indexing in progress");
        depth = 0;
        domainModel = null;
        topPanel = null;
        IndexerResult result = new IndexerResult(data.build(), duplicatedElementIds.build());
        data = null;
        duplicatedElementIds = null;
        return result;
    }
    
    /**
     * True unless both a domain model and a top panel are open at once.
     */
    private boolean isConsistentState() {
        return !
                 (domainModel != null &&
                  topPanel != null);    
    }
    
    /**
     * A non-null return from put marks the id as duplicated; the element just seen is the one now
     * stored under that id. A missing or empty id is not registered.
     */
    private void registerElement(Element element) {
        String id = element.attributeValue("id");
        if (!Strings.isNullOrEmpty(id)) {
            Element old = data.elementsById.put(id, element);
            if (old != null) {
                duplicatedElementIds.add(id);
            }
        }
        String elemName = element.getName();
        // ImmutableMultimap.get returns an empty collection for names not configured, so most
        // elements skip this loop.
        for (String refAttrName : INDEXED_REF_ATTRS.get(elemName)) {
            String idref = element.attributeValue(refAttrName);
            // A missing or empty reference is not indexed.
            if (!Strings.isNullOrEmpty(idref)) {
                // For example, a NavigationFlow with to="p1" is stored under key "p1" both in the
                // ("to", "NavigationFlow") builder and in the builder for all "to" references.
                ImmutableMultimap.Builder<String, Element> refMap = data.idrefsByAttrElem.get(refAttrName, elemName);
                assert refMap != null : "Must be initialized on start";
                refMap.put(idref, element);
                data.idrefsByAttr.get(refAttrName).put(idref, element);
            }
        }
        for (String refAttrName : INDEXED_REFS_ATTRS.get(elemName)) {
            // Each token is indexed as its own reference to this element.
            for (String idref : Elements2.attributeTokens(element, refAttrName)) {
                ImmutableMultimap.Builder<String, Element> refMap = data.idrefsByAttrElem.get(refAttrName, elemName);
                assert refMap != null : "Must be initialized on start";
                refMap.put(idref, element);
                data.idrefsByAttr.get(refAttrName).put(idref, element);
            }
        }
    }
    
    /**
     * The first matching kind wins; elements of other kinds inside the domain model are indexed
     * only by id.
     */
    private void registerElementInDomainModel(Element element) {
        if (DomainClassElements.is(element)) {
            data.allDomainClasses.add(element);
        } else if (GeneralizationElements.is(element)) {
            registerGeneralization(element);
        } else if (PackageElements.is(element)) {
            data.allPackages.add(element);
        } 
    }
    
    /**
     * Children of a bag element and other elements are sorted differently. Both kinds are then
     * checked as possible entrances and for the protected flag.
     */
    private void registerElementInInteractionModel(Element element) {
        if (MElements.isBag(element.getParent())) {
            registerBaggedElementInInteractionModel(element);
        } else {
            registerNamedElementInInteractionModel(element);
        }
        registerPossibleEntranceElement(element);
        registerProtectedElement(element);
    }
    
    /**
     * Events directly inside a bag are kept only if floating; non-floating ones go into no list
     * here.
     */
    private void registerBaggedElementInInteractionModel(Element element) {
        if (EventElements.is(element)) {
            if (EventElements.isFloating(element)) {
                data.allFloatingEvents.add(element);
            }
        } else if (OperationElements.is(element)) {
            data.allOperations.add(element);
        } else if (ViewComponentElements.is(element)) {
            data.allViewComponents.add(element);
        } else if (ValidationRuleElements.is(element)) {
            data.allValidationRules.add(element);
        }
    }
    
    /**
     * There are two separate if-chains, so one element can be added to one list from each chain.
     */
    private void registerNamedElementInInteractionModel(Element element) {
        if (ActionElements.is(element)) {
            data.allActions.add(element);
        } else if (ModuleElements.is(element)) {
            data.allModules.add(element);
        } else if (PortDefinitionElements.is(element)) {
            data.allPortDefinitions.add(element);
        } else if (WRChainCollectorElements.is(element)) {
            data.allWRChainCollectors.add(element);
        } else if (WRPageCollectorElements.is(element)) {
            data.allWRPageCollectors.add(element);
        } else if (FlowElements.is(element)) {
            data.allFlows.add(element);
            // Only data and navigation flows get per-panel registration; other flow types appear
            // only in allFlows.
            FlowType flowType = FlowElements.getType(element);
            if (flowType == FlowType.DATA) {
                registerDataFlow(element);
            } else if (flowType == FlowType.NAVIGATION) {
                registerNavigationFlow(element);
            }
        }
        if (AreaElements.is(element)) {
            data.allAreas.add(element);
        } else if (PrimaryPanelElements.is(element)) {
            // Non-top primary panels are ignored. A top one that is also a page is checked for its
            // own ajaxEnabled flag.
            if (PrimaryPanelElements.isTop(element)) {
                data.allTopPrimaryPanels.add(element);
                if (PageElements.is(element)) {
                    registerTopPage(element);
                }
            }
        } else if (MasterPanelElements.is(element)) {
            if (MasterPanelElements.isTop(element)) {
                data.allTopMasterPanels.add(element);
            }
        } else if (ActionDefinitionElements.is(element)) {
            data.allActionDefinitions.add(element);
        }
    }
    
    /**
     * Runs only while a top panel is open and the element is not in the layout namespace; the
     * asserts in the helpers rely on that.
     */
    private void registerElementInTopPanel(Element element) {
        if (FieldElements.is(element)) {
            registerField(element);
        } else if (XorPageElements.is(element)) {
            data.allXorPages.add(element);
        }
        registerAjaxEnabledElement(element);
    }
    
    /**
     * The subclass is the generalization's parent element, and a missing attribute becomes "". For
     * example, a generalization with superClass="A" under an element with id="B" maps "A" to "B".
     */
    private void registerGeneralization(Element gen) {
        String superDclassId = gen.attributeValue("superClass", "");
        String subDclassId = gen.getParent().attributeValue("id", "");
        data.dclassSubClassIds.put(superDclassId, subDclassId);
    }

    private void registerPossibleEntranceElement(Element element) {
        if (MElements.isPossibleEntrance(element)) {
            data.allPossibleEntranceElements.add(element);
        }
    }
    
    private void registerProtectedElement(Element element) {
        // Only the exact string "true" counts; "TRUE" or a missing attribute is ignored.
        if ("true".equals(element.attributeValue("protected"))) {
            data.allProtectedElements.add(element);
        }
    }
    
    private void registerDataFlow(Element dataFlow) {
        // Data flows met when no top panel is open are recorded only in allFlows.
        if (topPanel != null) {
            data.tpFlows.put(topPanel, dataFlow);
        }
    }
    
    /**
     * Only flows whose parent is an event contribute event ids. ajaxEnabled marks the top panel
     * for ajax and selective refresh; ajaxOpenWaitingDialog marks it for ajax and a waiting
     * dialog, but not for selective refresh.
     */
    private void registerNavigationFlow(Element navFlow) {
        if (topPanel != null) {
            Element parent = navFlow.getParent();
            data.tpFlows.put(topPanel, navFlow);
            data.tpNavFlows.put(topPanel, navFlow);
            if (EventElements.is(parent)) {
                String viewEventId = parent.attributeValue("id");
                if ("true".equals(navFlow.attributeValue("ajaxEnabled"))) {
                    data.ajaxGenericPages.add(topPanel);
                    data.selectiveRefreshGenericPages.add(topPanel);
                    data.tgpAjaxEventIds.put(topPanel, viewEventId);
                    data.tgpSelectiveRefreshEventIds.put(topPanel, viewEventId);
                }
                if ("true".equals(navFlow.attributeValue("ajaxOpenWaitingDialog"))) {
                    data.ajaxGenericPages.add(topPanel);
                    data.tgpAjaxEventIds.put(topPanel, viewEventId);
                    data.tgpWaitingDialogEventIds.put(topPanel, viewEventId);
                }
            }
        }
    }
    
    /**
     * Adds the page element itself, unlike the other ajax checks, which add the enclosing
     * topPanel.
     */
    private void registerTopPage(Element topPage) {
        if ("true".equals(topPage.attributeValue("ajaxEnabled"))) {
            data.ajaxGenericPages.add(topPage);
            data.selectiveRefreshGenericPages.add(topPage);
        }
    }
    
    /**
     * registerAjaxEnabledElement checks the same ajaxAutocompleteEnabled flag for every element in
     * the top panel, so a field with it set adds topPanel to the ajax pages twice.
     */
    private void registerField(Element elem) {
        assert topPanel != null;
        if ("true".equals(elem.attributeValue("ajaxAutocompleteEnabled"))) {
            data.ajaxGenericPages.add(topPanel);
        }
    }

    /**
     * Each of the five flags marks topPanel as an ajax page. The event, drag and drop events also
     * count as selective refresh; autocomplete and tooltip events do not.
     */
    private void registerAjaxEnabledElement(Element element) {
        assert topPanel != null;
        if ("true".equals(element.attributeValue("ajaxEventEnabled"))) {
            data.ajaxGenericPages.add(topPanel);
            registerClientLogicEvent(element, "ajaxEventEvent", true);
        }
        if ("true".equals(element.attributeValue("ajaxAutocompleteEnabled"))) {
            data.ajaxGenericPages.add(topPanel);
            registerClientLogicEvent(element, "ajaxAutocompleteEvent", false);
        }
        if ("true".equals(element.attributeValue("ajaxTooltipEnabled"))) {
            data.ajaxGenericPages.add(topPanel);
            registerClientLogicEvent(element, "ajaxTooltipEvent", false);
        }
        if ("true".equals(element.attributeValue("ajaxDragEnabled"))) {
            data.ajaxGenericPages.add(topPanel);
            registerClientLogicEvent(element, "ajaxDragEvent", true);
        }
        if ("true".equals(element.attributeValue("ajaxDropEnabled"))) {
            data.ajaxGenericPages.add(topPanel);
            registerClientLogicEvent(element, "ajaxDropEvent", true);
        }
    }
    
    /**
     * For example, ajaxDragEnabled="true" with ajaxDragEvent="e1" puts "e1" in the client-logic,
     * ajax and selective-refresh ids of topPanel and marks it for selective refresh. With the
     * event attribute empty, the panel stays only an ajax page.
     */
    private void registerClientLogicEvent(Element element, String attributeName, boolean selectiveRefresh) {
        assert topPanel != null;
        String eventId = element.attributeValue(attributeName);
        if (!Strings.isNullOrEmpty(eventId)) {
            data.tgpClientLogicEventIds.put(topPanel, eventId);
            if (selectiveRefresh) {
                data.tgpAjaxEventIds.put(topPanel, eventId);
                data.tgpSelectiveRefreshEventIds.put(topPanel, eventId);
                data.selectiveRefreshGenericPages.add(topPanel);
            }
        }
    }

}
