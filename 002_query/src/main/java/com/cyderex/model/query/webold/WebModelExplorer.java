/*
 * Answers queries about a web interaction model held as dom4j XML elements: areas, pages, home,
 * default and landmark entrances, flow connection types, master containers, and ajax and
 * selective-refresh settings. Most answers come from reading attributes and walking up the parent
 * chain. Id references are resolved through the wrapped explorer, and site-wide collections come
 * from the context's index. Costlier results, namely connection types, landmark lists, chain
 * sources of a page and xor pages, go through the inherited cache keyed by element, so their
 * initializers are not rerun on every call.
 */
package com.cyderex.model.query.webold;

import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.cyderex.commons.dom4j.Elements;
import com.cyderex.commons.dom4j.Elements2;
import com.cyderex.commons.transform.groovy.mixin.MixinConverter;
import com.cyderex.commons.transform.groovy.mixin.MixinMethod;
import com.cyderex.model.FlowType;
import com.cyderex.model.elements.ChainComponentElements;
import com.cyderex.model.elements.ContextParameterElements;
import com.cyderex.model.elements.EventElements;
import com.cyderex.model.elements.FlowElements;
import com.cyderex.model.elements.InputPortElements;
import com.cyderex.model.elements.MElements;
import com.cyderex.model.elements.MasterPanelElements;
import com.cyderex.model.elements.ModuleElements;
import com.cyderex.model.elements.NavigationFlowElements;
import com.cyderex.model.elements.PanelComponentElements;
import com.cyderex.model.elements.PanelElements;
import com.cyderex.model.elements.ViewComponentElements;
import com.cyderex.model.elements.WebProjectElements;
import com.cyderex.model.query.cache.Cache;
import com.cyderex.model.query.mixin.OptionalToNullable;
import com.cyderex.model.query.web.AbstractWebModelExplorer;
import com.cyderex.model.web.elements.AreaElements;
import com.cyderex.model.web.elements.PageElements;
import com.cyderex.model.web.elements.XorSubPageElements;
import com.cyderex.model.webold.LandmarkType;
import com.cyderex.model.webold.elements.OldWebElements;
import com.cyderex.model.webold.elements.SiteViewElements;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import org.dom4j.Element;

public final class WebModelExplorer extends AbstractWebModelExplorer<OldWebExplorer> {

  /**
   * Created once in the constructor from the same explorer; panelPropagation and pagePropagation
   * both hand out this single instance.
   */
  private final PagePropagationExplorer pagePropagationExplorer;
  
  WebModelExplorer(OldWebExplorer explorer) {
    super(explorer);
    this.pagePropagationExplorer = new PagePropagationExplorer(explorer);
  }

  @Override
  public PagePropagationExplorer panelPropagation() {
    return pagePropagation();
  }

  public PagePropagationExplorer pagePropagation() {
    return pagePropagationExplorer;
  }
  
  @MixinMethod(documented = true)
  public Collection<Element> getAllAreas() {
    return context.getIndex().getAllAreas();
  }

  @MixinMethod(documented = true)
  public Collection<Element> getAllMasterContainers() {
    return context.getIndex().getAllTopMasterPanels();
  }
  
  @MixinMethod
  public Collection<Element> getAllPossibleEntranceElements() {
    return context.getIndex().getAllPossibleEntranceElements();
  }

  @MixinMethod(documented = true)
  public Collection<Element> getAllProtectedElements() {
    return context.getIndex().getAllProtectedElements();
  }

  @MixinMethod(documented = true)
  public Collection<Element> getAllTopPages() {
    return context.getIndex().getAllTopPrimaryPanels();
  }

  @MixinMethod(documented = true)
  public Collection<Element> getAllXorPages() {
    return context.getIndex().getAllXorPages();
  }
  
  @MixinMethod(documented = true)
  public boolean areUrlFragmentsEnabled() {
    Element webModel = WebProjectElements
        .getInteractionModel(context.getProject());
    // Only the exact string "true" enables fragments, so a missing attribute or any other spelling
    // gives false.
    return "true".equals(webModel.attributeValue("enableURLFragments"));
  }

  @MixinMethod(documented = true)
  public String getConnectionType(final Element flow) {
      FlowElements.checkArgument(flow);
    // The flow is the cache key, so the name below is built by the initializer and the cached
    // string is reused on later calls for the same flow.
    return cache.get(flow, new Cache.Initializer1<Element, String>() {
      @Override
      public String init(final Element flow) {
        // An intra-page link short-circuits the source and target analysis entirely.
        if ("true".equals(flow.attributeValue("intraPageLink"))) {
          return "contentToContentIntraPage";
        } 
        
        Element source = FlowElements.getSourceFloating(flow);
        // The source side starts lowercase and the target side capitalized so that concatenation
        // yields camel case. For example, a panel component flowing to a chain component gives
        // "contentToOperation". The source side has no area case, so an area source still reads
        // "page".
        String sourceType = "page";
        if (PanelComponentElements.is(source)) {
          sourceType = "content";
        } else if (ChainComponentElements.is(source)) {
          sourceType = "operation";
        }
        
        Element target = FlowElements.getTargetFloating(flow);
        String targetType = "Page";
        if (PanelComponentElements.is(target)) {
          targetType = "Content";
        } else if (ChainComponentElements.is(target)) {
          targetType = "Operation";
        } else if (AreaElements.is(target)) { 
          targetType = "Area";
        }
        
        String navigationType = "";
        // Only content-to-content flows get a suffix. With both ends under the same top panel the
        // result is "contentToContentIntraPage", and with different top panels it is
        // "contentToContentInterPage".
        if ("content".equals(sourceType) && "Content".equals(targetType)) {
          Element sourcePanel = MElements.getClosestTopPanel(source).orNull();
          Element targetPanel = MElements.getClosestTopPanel(target).orNull();
          // If neither end has a top panel, both are null, Objects.equal treats them as equal, and
          // the flow counts as IntraPage.
          if (Objects.equal(sourcePanel, targetPanel)) {
            navigationType = "IntraPage";
          } else {
            navigationType = "InterPage";
          }
        }
        
        return sourceType+"To"+targetType+navigationType;
      }
    });
  }
  
  @MixinMethod(documented = true)
  @MixinConverter(OptionalToNullable.class)
  public Optional<Element> getHomeSiteView() {
    Element project = context.getProject();
    // The homeSiteView attribute of the project's WebModel child is resolved as an id reference,
    // which yields an Optional instead of a hard lookup.
    return explorer.getByIdOptional(project.element("WebModel"), "homeSiteView");
  }
  
  @MixinMethod(documented = true)
  public boolean isHomeElement(final Element element) {
    // The precondition throws IllegalArgumentException for elements that cannot be entrances,
    // before any attribute is read.
    Preconditions.checkArgument(supportsEntrance(element), 
        "Cannot be a home element - %s", element);
    
    String id = element.attributeValue("id");
    Element parent = element.getParent();
    // Only the nearest ancestor that has a home setting decides the answer. Ancestors further up
    // are never consulted, even when the match there fails.
    while(parent != null) {
      if (MElements.hasHome(parent)) {
        return id.equals(parent.attributeValue("home"));
      }
      parent = parent.getParent();
    }
    
    return false;
  }
  
  @MixinMethod(documented = true)
  public Element getHomeElement(final Element siteView) {
    SiteViewElements.checkArgument(siteView);
    return explorer.getById(siteView, "home");
  }
  
  @MixinMethod(documented = true)
  public boolean isLandmarkElement(final Element element) {
    // Unlike home and default, landmark status is a flag on the element itself and needs no
    // ancestor walk.
    Preconditions.checkArgument(supportsEntrance(element), 
        "Cannot be a landmark element - %s", element);
    return "true".equals(element.attributeValue("landmark"));
  }
  
  @MixinMethod(documented = true)
  public boolean isDefaultElement(final Element element) {
    Preconditions.checkArgument(supportsEntrance(element), 
        "Cannot be a default element - %s", element);
    String id = element.attributeValue("id");
    Element parent = element.getParent();
    // Uses the same nearest-ancestor rule as isHomeElement, but applies it to the "default"
    // attribute.
    while(parent != null) {
      if (MElements.hasDefault(parent)) {
        return id.equals(parent.attributeValue("default"));
      }
      parent = parent.getParent();
    }
    
    return false;
  }
  
  @MixinMethod(documented = true)
  public Element getDefaultElement(final Element area) {
    AreaElements.checkArgument(area);
    // The default of an area may itself be an area. Recursion follows the chain until a non-area
    // is reached, so area A1 with default area A2, whose default is page P, resolves to P.
    Element defaultElement = explorer.getById(area, "default");
    if (AreaElements.is(defaultElement)) {
      return getDefaultElement(defaultElement);
    } else {
      return defaultElement;
    }
  }
  
  /**
   * Lists the elements whose calls resolve through this one, grouping cases in the same way as
   * getCallDelegate. An event-sourced navigation flow inside a top panel is represented by its
   * event, a module by its InputPort children, and a default entrance by itself plus its enclosing
   * areas.
   */
  @MixinMethod
  public List<Element> getCallDelegators(final Element element) {
    if (NavigationFlowElements.is(element)) {
      Element source = FlowElements.getSource(element);
      // Navigation flows fired by an event inside a top panel are represented by that event. Any
      // other navigation flow stands for itself.
      if (EventElements.is(source) && 
          MElements.getClosestTopPanel(element).isPresent()) {
        return ImmutableList.of(source);
      } else {
        return ImmutableList.of(element);
      }
    } else if (ModuleElements.is(element)) {
      return Elements.elements(element, "InputPort");
    } else if (supportsEntrance(element) && isDefaultElement(element)) {
      List<Element> delegators = Lists.newArrayList(element);
      // Areas are appended in the order getAncestorNavigationContainers returns them. The loop
      // stops after the first area that is not itself a default, and that area is still included.
      // For areas listed A1 (a default) then A2 (not a default) then A3, a default page P yields
      // [P, A1, A2].
      for (Element area: getAncestorNavigationContainers(element)) {
        delegators.add(area);
        if (!isDefaultElement(area)) break;
      }
      // The list is wrapped as unmodifiable so callers cannot change it, matching the immutable
      // lists of the other branches.
      return Collections.unmodifiableList(delegators);
    } else {
      return ImmutableList.of(element);
    }
  }
  
  @MixinMethod
  public Element getCallDelegate(final Element element) {
    // An event inside a top panel delegates to the navigation flow it fires. If it fires none, the
    // event handles the call itself.
    if (EventElements.is(element) && MElements.getClosestTopPanel(element).isPresent()) {
      Element navFlow = EventElements.getFollowedFlow(element).orNull();
      if (navFlow != null) {
        return navFlow;
      } else {
        return element;
      }
    } else if (AreaElements.is(element)) {
      Element defaultElem = getDefaultElement(element);
      return getCallDelegate(defaultElem);
    } else if (InputPortElements.is(element)) {
      // Input ports delegate to the element InputPortElements.getClosestFloating returns, which is
      // then resolved again.
      Element module = InputPortElements.getClosestFloating(element);
      return getCallDelegate(module);
    } else {
      return element;
    }
  }
  
  /**
   * Chooses the ancestor holding landmarks at the given depth and returns its child landmarks,
   * optionally filtered by type. The element itself is never considered, because the walk starts
   * at its parent.
   */
  public Iterable<Element> getAvailableLandmarks(Element element, int level, LandmarkType ... types) {
    MElements.checkArgument(element);
    Preconditions.checkArgument(level >= 1, "Invalid landmark level %s", level);
    List<Element> ancestors = Lists.newArrayList();
    for (Element temp = element.getParent(); temp != null; temp = temp.getParent()) {
      if (MElements.hasLandmarks(temp)) {
        // Inserting at index 0 orders the list from the outermost ancestor inward. With
        // landmark-holding ancestors R (outer) and S (inner), level 1 gives R, level 2 gives S,
        // and level 3 gives an empty list.
        ancestors.add(0, temp);
      }
    }
    if (ancestors.size() < level) {
      return ImmutableList.of();
    } else {
      return getChildLandmarks(ancestors.get(level-1), types);
    }
  }
  
  public Iterable<Element> getChildLandmarkContributors(final Element element) {
    return doGetChildLandmarkContributors(element, false);
  }
  
  public Iterable<Element> getChildLandmarks(final Element element, LandmarkType ... types) {
    // A null or empty types array means every landmark type. A single type skips building an
    // EnumSet.
    if (types != null && types.length > 0) {
      if (types.length == 1) {
        return doGetChildLandmarksSingleType(element, types[0]);
      } else {
        return doGetChildLandmarksMultipleTypes(element, types);
      }
    } else {
      return doGetChildLandmarksAllTypes(element);
    }
  }

  private Iterable<Element> doGetChildLandmarksSingleType(final Element element, final LandmarkType type) {
    // Iterables.filter returns a lazy view over the cached list, so the predicate runs each time
    // the result is iterated.
    return Iterables.filter(doGetChildLandmarkContributors(element, true), new Predicate<Element>() {
      @Override
      public boolean apply(Element landmark) {
        if (OldWebElements.getLandmarkType(landmark).get() == type) {
          return true;
        }
        return false;
      }
    });
  }
  
  private Iterable<Element> doGetChildLandmarksMultipleTypes(final Element element, final LandmarkType[] types) {
    // EnumSet.copyOf needs a non-empty collection. Callers only reach this method with two or more
    // types.
    final Set<LandmarkType> typesSet = EnumSet.copyOf(Arrays.asList(types));
    return Iterables.filter(doGetChildLandmarkContributors(element, true), new Predicate<Element>() {
      @Override
      public boolean apply(Element landmark) {
        return typesSet.contains(OldWebElements.getLandmarkType(landmark).get());
      }
    });
  }
  
  private List<Element> doGetChildLandmarksAllTypes(final Element element) {
    return doGetChildLandmarkContributors(element, true);
  }
  
  /**
   * Collects the landmark children of an element. When pureLandmarksOnly is false, modules that
   * contribute landmarks are included too. Each flag value is cached separately under the same
   * element.
   */
  private List<Element> doGetChildLandmarkContributors(final Element element, final boolean pureLandmarksOnly) {
    // Elements without a landmarks setting return an empty list without touching the cache.
    if (!MElements.hasLandmarks(element)) {
      return ImmutableList.of();
    }
    return cache.get(element, pureLandmarksOnly, new Cache.Initializer2<Element, 
        Boolean, List<Element>>() {
      @Override
      public List<Element> init(Element element, Boolean pureLandmarksOnly) {
        List<Element> landmarkList = Lists.newArrayList();
        // The paths select direct children only: Area, Action and Page children flagged as
        // landmarks, plus any flagged child of the Events child. Unsorted entries keep this order
        // of areas, actions, events, pages, then modules.
        landmarkList.addAll(Elements.selectElements(element, "Area[@landmark = 'true']"));
        landmarkList.addAll(Elements.selectElements(element, "Action[@landmark = 'true']"));
        landmarkList.addAll(Elements.selectElements(element, "Events/*[@landmark = 'true']"));
        landmarkList.addAll(Elements.selectElements(element, "Page[@landmark = 'true']"));
        if (!pureLandmarksOnly) {
          landmarkList.addAll(Elements.selectElements(element, "Module[@contributeLandmarks = 'true']"));
        }
        
        // landmarks listed in the "landmarks" attribute come first, in that order
        ImmutableList.Builder<Element> sortedLandmarks = ImmutableList.builder();
        // Each id in the "landmarks" attribute is resolved and matched by identity, then moved to
        // the front. Ids that resolve to nothing, or to an element not collected above, add
        // nothing. For example, collected [A1, Act1, P1] with landmarks="P1 A1" becomes [P1, A1,
        // Act1].
        for (String id: Elements2.attributeTokens(element, "landmarks")) {
          Element sortedLandmark = explorer.getByIdOptional(id).orNull();
          Iterator<Element> iter = landmarkList.iterator();
          while (iter.hasNext()) {
            Element landmark = iter.next();
            if (landmark == sortedLandmark) {
              sortedLandmarks.add(landmark);
              iter.remove();
            }
          }
        }
        sortedLandmarks.addAll(landmarkList);
        // The result is an ImmutableList, so the cached value cannot be altered by callers.
        return sortedLandmarks.build();
      }
    });
  }
  
  /**
   * Returns the landmark ancestors, closest first. The element itself is excluded. The returned
   * list is a fresh mutable ArrayList.
   */
  public List<Element> getAncestorLandmarks(Element element) {
    MElements.checkArgument(element);
    List<Element> result = Lists.newArrayList();
    for (Element temp = element.getParent();
        temp != null;
        temp = temp.getParent()) {
      // supportsEntrance is checked first so that isLandmarkElement's precondition never throws
      // during the walk.
      if (supportsEntrance(temp) && isLandmarkElement(temp)) {
        result.add(temp);
      }
    }
    return result;
  }

  /**
   * Decides whether a landmark counts as the source when navigating to the target page. Landmark
   * types that are part of a chain are tested by flow sources, and all others by containment.
   */
  public boolean isSourceLandmark(Element targetPage, 
      Element possibleLandmark) {
    PageElements.checkArgument(targetPage);
    Preconditions.checkArgument(supportsEntrance(possibleLandmark), 
        "Cannot be a landmark element - %s", possibleLandmark);

    // The target page must lie inside a top panel, otherwise Optional.get throws
    // IllegalStateException. The landmark must likewise have a landmark type.
    Element topPanel = MElements.getClosestTopPanel(targetPage).get();
    LandmarkType landmarkType = OldWebElements.getLandmarkType(possibleLandmark).get();
    if (landmarkType.isPartOfChain()) {
      return doIsSourceLandmarkChained(topPanel, 
          possibleLandmark);
    } else {
      return doIsSourceLandmarkContained(topPanel, 
          possibleLandmark);
    }
  }
  
  /**
   * True when the landmark is the top panel itself or one of its ancestors. The comparison is by
   * identity, not by id.
   */
  private boolean doIsSourceLandmarkContained(Element targetTopPage, Element landmark) {
    for (Element temp = targetTopPage; temp != null; temp = temp.getParent()) {
      if (temp == landmark) {
        return true;
      }
    }
    return false;
  }

  private boolean doIsSourceLandmarkChained(Element targetTopPage, Element landmark) {
    // A top panel that is itself a landmark never takes a chained landmark as its source.
    if (isLandmarkElement(targetTopPage)) {
      return false;
    }
    // Chain components that are sources of incoming navigation flows are gathered once per top
    // panel and cached as an immutable set.
    Set<Element> pageSourceChainComps = cache.get(targetTopPage, new Cache.Initializer1<Element, Set<Element>>() {
      @Override
      public Set<Element> init(Element page) {
        ImmutableSet.Builder<Element> result = ImmutableSet.builder();
        for (Element flow: MElements.getIncomingFlows(page, FlowType.NAVIGATION)) {
          Element source = FlowElements.getSourceFloating(flow);
          if (ChainComponentElements.is(source)) {
            result.add(source);
          }
        }
        return result.build();
      }
    });
    // Only an unambiguous single chain source is matched. With zero sources, or with two or more,
    // the result is false even if one of them contains the landmark.
    if (pageSourceChainComps.size() == 1) {
      Element landmarkChainComp = MElements.getClosestChainComponent(landmark).get();
      return pageSourceChainComps.contains(landmarkChainComp);
    }
    return false;
  }

  @Override
  public boolean isEntrance(Element element) {
    // The supertype's answer is checked first, and then landmark, default and home status in that
    // order, stopping at the first true.
    if (super.isEntrance(element)) {
      return true;
    } else if (isLandmarkElement(element) || 
        isDefaultElement(element) ||
        isHomeElement(element)) {
      return true;
    } else {
      return false;
    }
  }

  @Override
  @MixinMethod(documented = true)
  @MixinConverter(OptionalToNullable.class)
  public Optional<Element> getEffectiveLocalizedElement(final Element element) {
    // Returns the nearest element, starting with the element itself, whose "localized" attribute
    // is exactly "true". Recursion climbs parent by parent and yields absent at the root.
    MElements.checkArgument(element);
    if ("true".equals(element.attributeValue("localized"))) {
      return Optional.of(element);
    } else {
      Element parent = element.getParent();
      if (parent != null) {
        return getEffectiveLocalizedElement(parent);
      }
    }
    return Optional.absent();
  }

  @Override
  public Collection<Element> getEffectiveMasterPanels(Element element) {
    // The result holds at most one master container, since one effective container exists per
    // element.
    Element mc = doGetEffectiveMasterContainer(element);
    if (mc != null) {
      return ImmutableList.of(mc);
    } else {
      return ImmutableList.of();
    }
  }
  
  @MixinMethod(documented = true)
  @MixinConverter(OptionalToNullable.class)
  public Optional<Element> getEffectiveMasterContainer(final Element element) {
    return Optional.fromNullable(doGetEffectiveMasterContainer(element));
  }
  
  /**
   * Finds the master container that applies to an element, or null. The element opts out if it
   * carries ignoreMasterContainer or is itself a master panel.
   */
  @Nullable
  private Element doGetEffectiveMasterContainer(Element element) {
    MElements.checkArgument(element);
    if ("true".equals(element.attributeValue("ignoreMasterContainer")) || MasterPanelElements.is(element)) {
      return null;
    }
    
    // The search starts at the parent. An element's own MasterContainer child does not apply to
    // that element.
    element = element.getParent();
    while(element != null) {
      
      // An ancestor that ignores master containers ends the search, and that ancestor's own
      // containers are not checked.
      if ("true".equals(element.attributeValue("ignoreMasterContainer"))) {
        break;
      }
      
      // At each ancestor, a direct MasterContainer child wins before any container reached through
      // modules.
      Element mc = element.element("MasterContainer"); 
      if (mc != null) {
        return mc;
      }

      // A fresh visited set per ancestor keeps module cycles from recursing forever within that
      // ancestor's search.
      Set<Element> visited = Sets.newHashSet();
      mc = doGetModuleMasterContainer(element, visited);
      if (mc != null) {
        return mc;
      }
      
      element = element.getParent();
    }
    return null;
  }

  /**
   * Depth-first search through Module children, following each module's "definition" reference.
   * The first container found, in document order, wins.
   */
  private Element doGetModuleMasterContainer(Element element, Set<Element> visited) {
    // already visited elements are skipped to avoid endless recursion between modules
    if (!visited.add(element)) {
      return null;
    }
    Element mc = element.element("MasterContainer");
    if (mc != null) {
      return mc;
    }
    
    for(Element module: Elements.elements(element, "Module")) {
      Element moduleDef = explorer.getById(module, "definition");
      mc = doGetModuleMasterContainer(moduleDef, visited);
      if (mc != null) {
        return mc;
      }
    }
    
    return null;
  }

  @MixinMethod
  public void expandPage(final Element page) {
    PageElements.checkArgument(page);
    Map<String, Element> eventsById = Maps.newHashMap();
    for (Element event: PageElements.getBoundaryEvents(page)) {
      // Detaching first is needed because dom4j refuses to add a node that still has a parent.
      event.detach();
      eventsById.put(MElements.getId(event), event);
    }
    final Element eventsBag = page.element("Events");
    // Ids in eventOrder that match no boundary event are ignored. Removing each match from the map
    // keeps it from being added twice. For events e1, e2, e3 with eventOrder "e3 e1", the result
    // is e3, e1, e2.
    for (String id: Elements2.attributeTokens(page, "eventOrder")) {
      Element event = eventsById.remove(id);
      if (event != null) {
        eventsBag.add(event);
      }
    }
    // Leftover events follow in HashMap iteration order, which is unspecified.
    for (Element event: eventsById.values()) {
      eventsBag.add(event);
    }
  }
  
  @MixinMethod
  public List<Element> getAncestorNavigationContainers(Element element) {
    return MElements.getAncestorAreaContainers(element);
  }
  
  @MixinMethod(documented=true)
  @MixinConverter(OptionalToNullable.class)
  public Optional<Element> getClosestTopGenericPage(Element element) {
    return MElements.getClosestTopPanel(element);
  }
  
  @MixinMethod(documented = true)
  @MixinConverter(OptionalToNullable.class)
  public Optional<Element> getClosestXorSubPage(Element element) {
    return MElements.getClosestXorSubPage(element);
  }
  
  @Override
  @MixinMethod(documented = true)
  public Collection<Element> getViewComponents(final Element genericPage) {
    return super.getViewComponents(genericPage);
  }
  
  @Override
  @MixinMethod(documented = true)
  public Collection<Element> getFormBasedViewComponents(final Element genericPage) {
    return super.getFormBasedViewComponents(genericPage);
  }
  
  @MixinMethod(documented = true)
  public Collection<Element> getSubPages(Element genericPage) {
    return doGetSubPanels(genericPage);
  }
  
  @MixinMethod(documented = true)
  public Collection<Element> getXorPages(Element genericPage) {
    // Cached per page. The ".//" path matches Alternative elements at any depth, not only direct
    // children.
    return cache.get(genericPage, new Cache.Initializer1<Element, Collection<Element>>() {
      @Override
      public Collection<Element> init(Element genericPage) {
        return ImmutableList.copyOf(Elements.selectElements(genericPage, ".//Alternative"));
      }
    });
  }
  
  /**
   * Immutable sets built once in the static block, so the getters can return them directly without
   * copying.
   */
  private static final Set<String> GENERIC_BUNDLE_KEYS;
  private static final Set<String> VALIDATION_BUNDLE_KEYS;
  
  static {
    ImmutableSet.Builder<String> genericKeys = ImmutableSet.builder();
    genericKeys.add("ajax.computingRequest");
    genericKeys.add("emptyUnitMessage");
    genericKeys.add("error.button.not.pressed");
    genericKeys.add("error.empty");
    genericKeys.add("error.security");
    genericKeys.add("error.stacktrace");
    genericKeys.add("error.validation.exception");
    genericKeys.add("errors.footer");
    genericKeys.add("errors.header");
    genericKeys.add("linkConfirmMessage");
    genericKeys.add("selectionfield.noselection");
    genericKeys.add("multiselectionfield.selectAll");
    genericKeys.add("multiselectionfield.deselectAll");
    GENERIC_BUNDLE_KEYS = genericKeys.build();
    ImmutableSet.Builder<String> validationKeys = ImmutableSet.builder();
    validationKeys.add("BooleanValidation");
    validationKeys.add("FloatValidation");
    validationKeys.add("IntegerValidation");
    validationKeys.add("DecimalValidation");
    validationKeys.add("DateValidation");
    validationKeys.add("TimeValidation");
    validationKeys.add("TimestampValidation");
    VALIDATION_BUNDLE_KEYS = validationKeys.build();
  }

  @Override
  public Set<String> getGenericBundleKeys() {
    return GENERIC_BUNDLE_KEYS;
  }

  @Override
  public Set<String> getValidationBundleKeys() {
    return VALIDATION_BUNDLE_KEYS;
  }

  @Override
  public boolean isImpliedKeyDomainContextParameter(Element ctxParam) {
    if (super.isImpliedKeyDomainContextParameter(ctxParam)) {
      return true;
    } else {
      String paramId = ContextParameterElements.getId(ctxParam);
      // Beyond the supertype's rule, the two parameters with ids UserCtxParam and GroupCtxParam
      // are also treated as implied key domain parameters.
      if (!"UserCtxParam".equals(paramId) && !"GroupCtxParam".equals(paramId)) {
        return false;
      }
      return true;
    }
  }
  
  @MixinMethod(documented=true)
  public boolean isXorSubPage(Element element) {
    return XorSubPageElements.is(element);
  }

  public boolean isAjaxGenericPage(Element topGenericPage) {
    PanelElements.checkArgument(topGenericPage);
    // Membership is decided purely by the index's precomputed set of ajax pages.
    Collection<Element> ajaxPages = context.getIndex().getAjaxGenericPages();
    if (ajaxPages.contains(topGenericPage)) {
      return true;
    } else {
      return false;
    }
  }
  
  public boolean isAjaxEvent(Element event) {
    EventElements.checkArgument(event);
    // Ajax event ids are indexed per top panel, so an event outside any top panel is never ajax.
    Optional<Element> topPanel = MElements.getClosestTopPanel(event);
    if (!topPanel.isPresent()) {
      return false;
    }
    String eventId = event.attributeValue("id");
    return context.getIndex().getGenericPageAjaxEventIds(topPanel.get())
        .contains(eventId);
  }

  @MixinMethod
  public boolean isSelectiveRefreshGenericPage(Element genericPage) {
    PanelElements.checkArgument(genericPage);
    Collection<Element> selectiveRefreshPages = context.getIndex()
        .getSelectiveRefreshGenericPages();
    // A page listed by the index qualifies directly. Otherwise it inherits the answer from its
    // effective master container, checked recursively.
    if (selectiveRefreshPages.contains(genericPage)) {
      return true;
    }

    Optional<Element> masterContainer = getEffectiveMasterContainer(genericPage);
    if (masterContainer.isPresent()
        && isSelectiveRefreshGenericPage(masterContainer.get())) {
      return true;
    }

    return false;
  }

  @MixinMethod(documented = true)
  public boolean isSelectiveRefreshViewComponent(Element viewComp) {
    ViewComponentElements.checkArgument(viewComp);
    // Only an explicit "false" opts the component out. A missing attribute falls through to the
    // page check, which needs the component to lie in a top panel.
    if ("false".equals(viewComp.attributeValue("ajaxEnableExpandedLinks"))) {
      return false;
    }

    Element topPanel = MElements.getClosestTopPanel(viewComp).get();
    return isSelectiveRefreshGenericPage(topPanel);
  }

  @MixinMethod(documented = true)
  public boolean isSelectiveRefreshEvent(Element event) {
    EventElements.checkArgument(event);
    Element navFlow = EventElements.getFollowedFlow(event).orNull();
    // A followed navigation flow with ajaxEnabled set to "true" is enough. Otherwise the event id
    // is looked up in the top panel's indexed set.
    if (navFlow != null && "true".equals(navFlow.attributeValue("ajaxEnabled"))) {
      return true;
    }
    Optional<Element> topPanel = MElements.getClosestTopPanel(event);
    if (!topPanel.isPresent()) {
      return false;
    }
    String eventId = event.attributeValue("id");
    return context.getIndex().getGenericPageSelectiveRefreshEventIds(topPanel.get())
        .contains(eventId);
  }

  public boolean isAjaxDragEvent(Element event) {
      EventElements.checkArgument(event);
      // The closest view component must have drag enabled and name exactly this event's id in
      // ajaxDragEvent. All other cases give false.
      Optional<Element> source = MElements.getClosestViewComponent(event);
      if (source.isPresent()) {
        if ("true".equals(source.get().attributeValue("ajaxDragEnabled"))) {
          if (event.attributeValue("id").equals(source.get().attributeValue("ajaxDragEvent"))) {
            return true;
          }
          return false;
        }
      }
      return false;
  } 

  public boolean isAjaxDropEvent(Element event) {
      EventElements.checkArgument(event);
      // Mirrors isAjaxDragEvent, using the drop attributes ajaxDropEnabled and ajaxDropEvent.
      Optional<Element> source = MElements.getClosestViewComponent(event);
      if (source.isPresent()) {
          if ("true".equals(source.get().attributeValue("ajaxDropEnabled"))) {
            if (event.attributeValue("id").equals(source.get().attributeValue("ajaxDropEvent"))) {
              return true;
            }
            return false;
          }
      }
      return false;
  }
  
  @MixinMethod
  public boolean isWaitingDialogUsed(Element genericPage) {
      PanelElements.checkArgument(genericPage);
      // The page must lie in a top panel for get() to succeed. The answer is true when the index
      // lists at least one waiting-dialog event id for that panel.
      Optional<Element> topPanel = MElements.getClosestTopPanel(genericPage);
      Collection<String> waitingDialogEventIds = context.getIndex()
              .getGenericPageWaitingDialogEventIds(topPanel.get());
      return !waitingDialogEventIds.isEmpty();
  }
}
