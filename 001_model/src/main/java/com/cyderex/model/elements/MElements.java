/*
 * Static helpers that classify dom4j elements of a model document by element name and position,
 * walk their parent chains, and resolve id and idref attributes through ModelDocuments. Subclasses
 * redeclare the static `is` and `checkArgument` with their own name tests. They share
 * doCheckArgument, doGetMeaningfulParent and the idref lookups defined here. Most public helpers
 * first call checkArgument, then either test the element and climb with getParent(), or scan it
 * from its parent upward, until a match or the top of the tree. Lookups that must find a target
 * throw MalformedModelException when the attribute or the referenced id is missing, while the
 * Optional variants return absent instead.
 */
package com.cyderex.model.elements;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.cyderex.commons.dom4j.Elements;
import com.cyderex.commons.dom4j.Elements2;
import com.cyderex.model.Constants;
import com.cyderex.model.ElementNames;
import com.cyderex.model.FlowType;
import com.cyderex.model.ModelDocuments;
import com.cyderex.model.ModelRealm;
import com.cyderex.model.internal.elements.ElementClasses;
import com.cyderex.model.problems.MalformedModelException;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.QName;

public class MElements {
  protected MElements() {
  }
  
  /**
   * Accepts every element: the only test is the null check, so null throws NullPointerException
   * and any other element gives true.
   */
  public static boolean is(Element element) {
    Preconditions.checkNotNull(element);
    return true;
  }
  
  /**
   * The call to is binds statically to MElements.is, so this only rejects null even when called
   * through a subclass name; each subclass redeclares checkArgument to use its own test.
   */
  public static void checkArgument(Element element) {
    doCheckArgument(is(element), element, "model");
  }
  
  /**
   * Shared failure path for every checkArgument in the hierarchy; label only fills the message,
   * e.g. label "panel" gives "Element is not a panel - " followed by the element.
   */
  protected static void doCheckArgument(boolean isValid, Element element,
      String label) {
    if( !isValid ) { // we have failed the test
      throw new IllegalArgumentException(String.format(
          "Element is not a %s - %s",
          label, element));
    }
  }
  
  /**
   * Returns the document root wherever the element sits; throws IllegalStateException when the
   * element has no owning document or the document has no root element.
   */
  protected static Element doGetMeaningfulRoot(Element element) {
    Document dom = element.getDocument();
    
    Preconditions.checkState(dom != null, "Element cannot be evaluated while detached from the DOM - %s", element);
    
    Element root = dom.getRootElement();
    
    Preconditions.checkState(root != null, "No root element found in the DOM");
    
    return root;
  }
  
  /**
   * Names in ElementClasses.ROOTS give null, so callers such as OperationElements.is and
   * PanelElements.isTop answer false for them; any other element must have a parent, otherwise
   * IllegalStateException.
   */
  @Nullable
  protected static Element doGetMeaningfulParent(Element element) {
    if( ElementClasses.ROOTS.contains(element.getName()) ) {
      return null; // roots don't have a meaningful parent
    }
    
    Element parent = element.getParent();

    Preconditions.checkState(parent != null, "Element cannot be evaluated while detached from the DOM - %s", element);
    
    return parent;
  }
  
  public static boolean isBag(Element element) {
    checkArgument(element);
    
    return ElementClasses.BAGS.contains(element.getName());
  }
  
  /**
   * isBag runs first and goes through checkArgument, so a null element fails there with
   * NullPointerException before the attachment test.
   */
  public static boolean isFloating(Element element) {
    // All the elements which are not bags or are not attached to something else are floating
    if( isBag(element) || isAttached(element) ) {
      return false;
    }
    return true;
  }
  
  /**
   * Only boundary events and ports count as attached; getClosestFloating climbs from these to
   * their host.
   */
  public static boolean isAttached(Element element) {
    if( BoundaryEventElements.is(element) || PortElements.is(element) ) {
      return true;
    }
    return false;
  }
  
  public static boolean isParameterHolder(Element element) {
    if( IFComponentElements.is(element) || EventElements.is(element) || ElementClasses.BUILTIN_PARAMETER_HOLDERS.contains(element.getName()) ) {
      return true;
    }
    return false;
  }
  
  public static boolean isPossibleEntrance(Element element) {
    if( ElementClasses.BUILTIN_POSSIBLE_ENTRANCES.contains(element.getName()) || FloatingEventElements.is(element) ) {
      return true;
    }
    return false;
  }
  
  public static boolean isTopMappedElement(Element element) {
    return ElementClasses.TOP_MAPPED_ELEMENTS.contains(element.getName());
  }
  
  public static boolean isEnsembleMember(Element element) {
    // Module chain components are always ensemble members
    if( "Module".equals(element.getName()) && ChainComponentElements.is(element) ) {
      return true;
    }
    
    // getClosestTopPanel returns the element itself when it is a top panel, so the identity check
    // below passes only for that top panel and never for something nested inside it; a
    // ContentModuleDefinition can be returned here but is not among the accepted names.
    Element panel = getClosestTopPanel(element).orNull();
    
    // Only the top components (pages, screens, toolbar, master container) are allowed as ensemble members
    if( panel != null && panel == element && ( "Page".equals(panel.getName()) || "Screen".equals(panel.getName()) || "MasterContainer".equals(panel.getName()) || "Toolbar".equals(panel.getName()) ) ) {
      return true;
    }
    return false;
  }
  
  /**
   * The element itself is never tested: each round looks at the current parent, returns its realm
   * if ModelRealm recognises the parent's name as a definer, then moves up one level; running out
   * of parents throws IllegalArgumentException.
   */
  public static ModelRealm getEnclosingModelRealm(Element element) {
    checkArgument(element);
    
    while( true ) {
      Element parent = element.getParent();
      if( parent != null && ModelRealm.isDefinerElement(parent.getName()) ) {
        return ModelRealm.forDefinerElement(parent.getName());
      }

      // Keep iterating while we don't reach the root
      if( (element = element.getParent())  == null) {
        throw new IllegalArgumentException(
            String.format(
                "Element is located outside of all known model realms or it is detahced from the DOM - %s",
                element));
      }
    }
  }
  
  public static String getId(Element element) {
    String id = element.attributeValue("id");
    if( id == null ) {
      throw new MalformedModelException(String.format(
          "Element has no id - %s",
          element));
    }
    return id;
  }

  /**
   * Keeps only the text after the last ID_SEPARATOR_PATH, so an id built as a, separator, b yields
   * b, while an id without the separator is returned whole.
   */
  public static String getFinalId(Element element) {
    String id = getId(element);

    int pos = id.lastIndexOf(Constants.ID_SEPARATOR_PATH);
    if( pos >= 0 ) {
      return id.substring(pos + Constants.ID_SEPARATOR_PATH.length());
    }

    return id;
  }

  public static Optional<String> getOwnerProjectId(Element element) {
    String ownerProjectId = element.attributeValue("ownerProjectId");
    return Optional.fromNullable(ownerProjectId);
  }
  
  /**
   * An absent or empty name falls back to the id, so an element with neither throws
   * MalformedModelException from getId.
   */
  public static String getName(Element element) {
    String name = element.attributeValue("name");
    return !Strings.isNullOrEmpty(name) ? name : getId(element);
  }
  
  public static boolean hasHome(Element element) {
    checkArgument(element);
    
    return ElementClasses.HOME_HOLDERS.contains(element.getName());
  }
  
  public static boolean hasLandmarks(Element element) {
    checkArgument(element);
    
    return ElementClasses.LANDMARK_HOLDERS.contains(element.getName());
  }
  
  public static boolean hasDefault(Element element) {
    checkArgument(element);
    
    return ElementClasses.DEFAULT_HOLDERS.contains(element.getName());
  }
  
  /**
   * Resolves the home idref attribute to the element with that id in the same document; hasHome is
   * not consulted, and a missing attribute or unknown id throws MalformedModelException.
   */
  public static Element getHome(Element element) {
    checkArgument(element);

    return getById(element, "home");
  }
  
  public static Element getDefault(Element element) {
    checkArgument(element);

    return getById(element, "default");
  }
  
  /**
   * Looks for a direct Property child whose name attribute equals propertyName; such a child
   * without a value attribute gives an empty string rather than absent, and no matching child
   * gives absent.
   */
  public static Optional<String> getPropertyValue(Element element, String propertyName) {
    checkArgument(element);
    
    Preconditions.checkNotNull(propertyName);
    
    Element property = Elements.selectSingleElement(element, "Property[@name='" + propertyName + "']");
    if( property != null ) {
      return Optional.of(Strings.nullToEmpty(property.attributeValue("value")));
    }
    
    return Optional.absent();
  }
  
  public static Iterable<Element> getLayoutComponentConfigurations(Element element) {
    checkArgument(element);
    
    return Elements.elementIterable(element, ElementNames.LAYOUT_COMPONENT_CONFIGURATION);
  }
  
  public static Iterable<Element> getLayoutParameters(Element element) {
    checkArgument(element);
    
    return Elements.elementIterable(element, ElementNames.LAYOUT_PARAMETER);
  }
  
  public static Element getWebProject(Element element) {
    return doGetMeaningfulRoot(element);
  }
  
  /**
   * A port's host is its parent, while a boundary event sits under an Events child of its host
   * (the path PanelElements.getBoundaryEvents selects), so two levels are climbed; the assertion
   * runs only when assertions are enabled.
   */
  public static Element getClosestFloating(Element element) {
    checkArgument(element);
    
    Element result;
    if( PortElements.is(element) ) {
      result = element.getParent();
    } else if( BoundaryEventElements.is(element) ) {
      result = element.getParent().getParent();
    } else {
      result = element;
    }
    
    assert isFloating(result);
    
    return result;
  }
  
  /**
   * Tests the element itself first, then each ancestor in turn, returning the first chain
   * component or absent once the top of the tree is passed.
   */
  public static Optional<Element> getClosestChainComponent(Element element) {
    checkArgument(element);

    while( true ) {
      if( ChainComponentElements.is(element) ) {
        return Optional.of(element);
      }
      
      // Keep iterating while we don't reach the root
      if( (element = element.getParent()) == null ) {
        break;
      }
    }

    return Optional.absent();
  }
  
  /**
   * Same walk as getClosestChainComponent, using PanelComponentElements.is, which for ambiguous
   * names also looks at the parent.
   */
  public static Optional<Element> getClosestPanelComponent(Element element) {
    checkArgument(element);

    while( true ) {
      if( PanelComponentElements.is(element) ) {
        return Optional.of(element);
      }
      
      // Keep iterating while we don't reach the root
      if( (element = element.getParent()) == null ) {
        break;
      }
    }

    return Optional.absent();
  }
  
  /**
   * Same walk as getClosestChainComponent, using ViewComponentElements.is.
   */
  public static Optional<Element> getClosestViewComponent(Element element) {
    checkArgument(element);

    while( true ) {
      if( ViewComponentElements.is(element) ) {
        return Optional.of(element);
      }
      
      // Keep iterating while we don't reach the root
      if( (element = element.getParent()) == null ) {
        break;
      }
    }

    return Optional.absent();
  }

  
  /**
   * Collects every ancestor except bags, nearest first, into a read-only list; the element itself
   * is excluded, and a root element gives an empty list.
   */
  public static List<Element> getAncestorContainers(Element element) {
    checkArgument(element);

    List<Element> ancestors = Lists.newArrayList();
    
    Element parent = element.getParent();
    while( parent != null ) {
      if( !ElementClasses.BAGS.contains(parent.getName()) ) {
        ancestors.add(parent);
      }
      parent = parent.getParent();
    }

    return Collections.unmodifiableList(ancestors);
  }
  
  /**
   * Same upward walk, but keeps only ancestors whose names are in AREA_CONTAINERS, nearest first.
   */
  public static List<Element> getAncestorAreaContainers(Element element) {
    checkArgument(element);

    List<Element> ancestors = Lists.newArrayList();
    
    Element parent = element.getParent();
    while( parent != null ) {
      if( ElementClasses.AREA_CONTAINERS.contains(parent.getName()) ) {
        ancestors.add(parent);
      }
      parent = parent.getParent();
    }

    return Collections.unmodifiableList(ancestors);
  }

  /**
   * A Page, Screen or Toolbar counts only when its parent is a top panel container, while a
   * ContentModuleDefinition or MasterContainer counts wherever it sits; otherwise the search
   * recurses on the parent. The root element has no parent, so it is never returned whatever its
   * name.
   */
  public static Optional<Element> getClosestTopPanel(Element element) {
    checkArgument(element);

    Element parent = element.getParent();
    if( parent != null ) {
      if( "Page".equals(element.getName()) || "Screen".equals(element.getName()) || "Toolbar".equals(element.getName()) ) {
        if( ElementClasses.TOP_PANEL_CONTAINERS.contains(parent.getName()) ) {
          return Optional.of(element);
        }
      } else if( "ContentModuleDefinition".equals(element.getName()) || "MasterContainer".equals(element.getName()) ) {
        return Optional.of(element);
      }

      // Keep iterating while we haven't reached the top panel
      return getClosestTopPanel(parent);
    }
    
    return Optional.absent();
  }

  /**
   * Compares by identity, climbing until the parent equals panel or is a top panel container; that
   * container itself still matches, but nothing above it is examined, so panels outside the
   * current top panel give false.
   */
  public static boolean hasAncestorPanel(Element element, Element panel) {
    checkArgument(element);

    Element parent = element.getParent();
    if( parent != null ) {
      if( parent == panel ) {
        return true;
      }
      if( ElementClasses.TOP_PANEL_CONTAINERS.contains(parent.getName()) ) {
        return false;
      }
      // Keep iterating while we don't reach the top panel
      return hasAncestorPanel(parent, panel);
    }

    return false;
  }

  public static List<Element> getAncestorXorSubPages(Element element) {
    return doGetAncestorXorSubPages(element, false);
  }
  
  public static List<Element> getAncestorXorSubPagesAndSelf(Element element) {
    return doGetAncestorXorSubPages(element, true);
  }
  
  /**
   * Collects, nearest first, each ancestor whose parent is an Alternative, plus the element itself
   * when andSelf is set and its parent is one. The walk stops after testing the first ancestor
   * whose parent is a top panel container. Example: element in page P, P in Alternative A, A in
   * screen S, S in top panel container C gives [P], with S ending the walk.
   */
  private static List<Element> doGetAncestorXorSubPages(Element element, boolean andSelf) {
    checkArgument(element);

    List<Element> result = Lists.newArrayList();
    
    if( andSelf ) {
      Element parent = element.getParent();
      if( parent != null && "Alternative".equals(parent.getName()) ) {
        result.add(element);
      }
    }
    
    element = element.getParent();
    while( element != null ) {
      Element parent = element.getParent();
      
      if( parent != null ) {
        if( "Alternative".equals(parent.getName()) ) {
          result.add(element);
        }
        if( ElementClasses.TOP_PANEL_CONTAINERS.contains(parent.getName()) ) {
          break;
        }
      }
      
      element = element.getParent();      
    }

    return Collections.unmodifiableList(result);
  }

  /**
   * Same rule as the andSelf variant but returns only the nearest match; the element itself is
   * tested first.
   */
  public static Optional<Element> getClosestXorSubPage(Element element) {
    checkArgument(element);

    Element parent;
    
    do {
      parent = element.getParent();
      if( parent != null ) {
        if( "Alternative".equals(parent.getName()) ) {
          return Optional.of(element);
        }
        if( ElementClasses.TOP_PANEL_CONTAINERS.contains(parent.getName()) ) {
          break;
        }
      }
    } while( (element = element.getParent()) != null );
    
    return Optional.absent();
  }
  
  /**
   * When a top panel exists only that panel is considered. Otherwise the ancestors are tested,
   * excluding the element itself, and the walk gives up after the first chain component ancestor;
   * a Module chain component is returned there, since isEnsembleMember accepts it.
   */
  public static Optional<Element> getClosestEnsembleMember(Element element) {
    Optional<Element> panel = getClosestTopPanel(element);
    if( panel.isPresent() ) {
      if( isEnsembleMember(panel.get()) ) {
        return panel;
      }
    } else {
      Element parent;
      do {
        parent = element.getParent();
        if( parent != null ) {
          if( isEnsembleMember(parent) ) {
            return Optional.of(parent);
          }
          if( ChainComponentElements.is(parent) ) {
            break;
          }
        }
      } while( (element = element.getParent()) != null );
    }
    
    return Optional.absent();
  }
  
  public static Optional<Element> getClosestDefinition(Element element) {
    checkArgument(element);

    while( true ) {
      if( ElementClasses.DEFINITIONS.contains(element.getName()) ) {
        return Optional.of(element);
      }
      
      // Keep iterating while we don't reach the root
      if( (element = element.getParent()) == null ) {
        break;
      }
    }

    return Optional.absent();
  }

  /**
   * Only the nearest definition is examined, so if it is not an ActionDefinition the result is
   * absent even when an ActionDefinition lies further up.
   */
  public static Optional<Element> getClosestActionDefinition(Element element) {
    Optional<Element> def = getClosestDefinition(element);
    if( def.isPresent() ) {
      if( "ActionDefinition".equals(def.get().getName()) ) {
        return def;
      }
    }
    
    return Optional.absent();
  }
  
  public static Optional<Element> getClosestModuleDefinition(Element element) {
    Optional<Element> def = getClosestDefinition(element);
    if( def.isPresent() ) {
      // Like getClosestActionDefinition, an enclosing module definition further up is not found
      // once a nearer definition of another kind is hit.
      if( ElementClasses.MODULE_DEFINITIONS.contains(def.get().getName()) ) {
        return def;
      }
    }
    
    return Optional.absent();
  }
  
  public static Optional<Element> getClosestJob(Element element) {
    checkArgument(element);

    while( true ) {
      if( "Job".equals(element.getName()) ) {
        return Optional.of(element);
      }
      
      // Keep iterating while we don't reach the root
      if( (element = element.getParent()) == null ) {
        break;
      }
    }

    return Optional.absent();
  }

  /**
   * Incoming flows are found by reverse idref lookup: elements named after the flow type whose to
   * attribute holds this element's id. Null or empty types means every FlowType value, and one
   * type skips the concatenation.
   */
  public static Iterable<Element> getIncomingFlows(Element element, FlowType... types) {
    checkArgument(element);

    if( types == null || types.length <= 0 ) {
      return doGetIncomingFlowsMultipleTypes(element, FlowType.values());
    } else {
      if( types.length == 1 ) {
        return doGetIncomingFlowsSingleType(element, types[0]);
      } else {
        return doGetIncomingFlowsMultipleTypes(element, types);
      }
    }
  }
  
  private static Iterable<Element> doGetIncomingFlowsMultipleTypes(Element targetElement, FlowType[] types) {
    assert targetElement != null;

    // One lookup per type, concatenated in the order given, so a type passed twice yields its
    // flows twice.
    List<Iterable<Element>> iterables = Lists.newArrayListWithCapacity(types.length);
    for( FlowType type : types ) {
      iterables.add(doGetIncomingFlowsSingleType(targetElement, type));
    }

    return Iterables.concat(iterables);
  }
  
  private static Iterable<Element> doGetIncomingFlowsSingleType(Element targetElement, FlowType type) {
    assert targetElement != null;
    return getByIdRef(targetElement, "to", type.getElementName());
  }
  
  /**
   * Outgoing flows are the element's own children: with no types every child passing
   * FlowElements.is, with one type the children of that element name, and with several a name-set
   * filter.
   */
  public static Iterable<Element> getOutgoingFlows(Element element, FlowType... types) {
    checkArgument(element);

    if( types == null || types.length <= 0 ) {
      return doGetOutgoingFlowsAllTypes(element);
    } else {
      if( types.length == 1 ) {
        return doGetOutgoingFlowsSingleType(element, types[0]);
      } else {
        return doGetOutgoingFlowsMultipleTypes(element, types);
      }
    }
  }
  
  private static Iterable<Element> doGetOutgoingFlowsSingleType(Element sourceElement, FlowType type) {
    return Elements.elementIterable(sourceElement, type.getElementName());
  }
  
  private static Iterable<Element> doGetOutgoingFlowsMultipleTypes(Element sourceElement, FlowType[] types) {
    // A set, so a duplicated type has no effect here, unlike getIncomingFlows; the filtered result
    // is a lazy Guava view evaluated on each iteration.
    final Set<String> elementNames = Sets.newHashSetWithExpectedSize(types.length);
    for( FlowType type : types ) {
      elementNames.add(type.getElementName());
    }
    
    return Iterables.filter(
        Elements.elementIterable(sourceElement),
        new Predicate<Element>() {
          @Override
          public boolean apply(Element flow) {
            return elementNames.contains(flow.getName());
          }
        });
  }
  
  private static Iterable<Element> doGetOutgoingFlowsAllTypes(Element sourceElement) {
    return Iterables.filter(
        Elements.elementIterable(sourceElement),
        new Predicate<Element>() {
          @Override
          public boolean apply(Element flow) {
            return FlowElements.is(flow);
          }
        });
  }

  // By idref

  protected static Element getById(Element element, String idrefAttributeName) {
    // A missing attribute and an id that resolves to nothing both throw MalformedModelException.
    Preconditions.checkNotNull(idrefAttributeName);
    
    String id = element.attributeValue(idrefAttributeName);
    if( id == null ) {
      throw new MalformedModelException(String
          .format("Element has no '%s' id reference - %s", idrefAttributeName, element));
    }
    
    return doGetById(element.getDocument(), element, id, idrefAttributeName);
  }
  
  /**
   * Only a missing attribute gives absent; an attribute naming an unknown id still throws
   * MalformedModelException.
   */
  protected static Optional<Element> getByIdOptional(Element element, String idrefAttributeName) {
    Preconditions.checkNotNull(idrefAttributeName);
    
    String id = element.attributeValue(idrefAttributeName);
    if( id == null ) {
      return Optional.absent();
    }
    
    return Optional.of(doGetById(element.getDocument(), element, id, idrefAttributeName));
  }
  
  /**
   * The attribute is split into tokens by Elements2.attributeTokens, and each token is resolved
   * lazily through Iterables.transform. The emptiness check does not resolve tokens, so an unknown
   * id throws only when iteration reaches it, while no tokens at all throws at once.
   */
  protected static Iterable<Element> getByIds(Element element, String idrefsAttributeName) {
    Preconditions.checkNotNull(idrefsAttributeName);

    Iterable<Element> result = doGetByIds(element, idrefsAttributeName);
    if( Iterables.isEmpty(result) ) {
      throw new MalformedModelException(String
          .format("Element has no '%s' id reference list - %s", idrefsAttributeName, element));
    }
    
    return result;
  }
  
  /**
   * Returns an empty iterable when the attribute has no tokens, instead of throwing.
   */
  protected static Iterable<Element> getByIdsOptional(Element element, String idrefsAttributeName) {
    Preconditions.checkNotNull(idrefsAttributeName);

    return doGetByIds(element, idrefsAttributeName);
  }
  
  private static Iterable<Element> doGetByIds(final Element element, final String idrefsAttributeName) {
    // Captured once so every lazy resolution searches the document the element belonged to when
    // the iterable was created.
    final Document document = element.getDocument();
    return Iterables.transform(
        Elements2.attributeTokens(element, idrefsAttributeName),
        new Function<String, Element>() {
          @Override
          public Element apply(String id) {
            return doGetById(document, element, id, idrefsAttributeName);
          }
        });
  }
  
  private static Element doGetById(Document document, Element element, String id, String idrefAttributeName) {
    // A null from ModelDocuments.getById becomes a MalformedModelException naming both the
    // attribute and the unresolved id.
    Element result = ModelDocuments.getById(document, id);
    if( result == null ) {
      throw new MalformedModelException(String
          .format("Element '%s' reference(s) contain the invalid id '%s' - %s", idrefAttributeName, id,
              element));
    }

    return result;
  }

  // Reverse
  
  protected static Collection<Element> getByIdRef(Element element, String idrefAttributeName) {
    checkArgument(element);
    
    // Reverse lookup: finds the elements whose idrefAttributeName attribute refers to this
    // element's id, so the element must carry an id or MalformedModelException is thrown.
    String id = element.attributeValue("id");
    if( id == null ) {
      throw new MalformedModelException(String
          .format("Element has no id - %s", element));
    }

    return ModelDocuments.getByIdRef(element.getDocument(), id, QName.get(idrefAttributeName));
  }

  /**
   * Narrows the reverse lookup to referrers named idrefElementName; doGetIncomingFlowsSingleType
   * passes "to" and the flow type's element name.
   */
  protected static Collection<Element> getByIdRef(Element element, String idrefAttributeName,
      String idrefElementName) {
    checkArgument(element);
    
    String id = element.attributeValue("id");

    return ModelDocuments.getByIdRef(element.getDocument(), id, QName.get(idrefAttributeName),
        QName.get(idrefElementName));
  }
  
}
