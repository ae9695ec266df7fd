package com.cyderex.model.query.webold;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.cyderex.commons.transform.groovy.mixin.MixinMethod;
import com.cyderex.model.FlowType;
import com.cyderex.model.elements.EventElements;
import com.cyderex.model.elements.FlowElements;
import com.cyderex.model.elements.MElements;
import com.cyderex.model.elements.NavigationFlowElements;
import com.cyderex.model.elements.PanelComponentElements;
import com.cyderex.model.query.AbstractPanelPropagationExplorer;
import com.cyderex.model.query.cache.Cache;
import com.cyderex.model.web.elements.XorPageElements;
import com.cyderex.model.web.elements.XorSubPageElements;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.dom4j.Element;

/**
 * An explorer class for the propagation of flows through pages and XorSubPages of a web model.
 */
public final class PagePropagationExplorer extends AbstractPanelPropagationExplorer<OldWebExplorer> {

  PagePropagationExplorer(OldWebExplorer explorer) {
    super(explorer);
  }

  /**
   * Returns the XorSubPages reached by following the specified flow. If the flow target is a XorSubPage, 
   * the result contains the target and all its ancestor XorSubPages.<br>
   * Otherwise, starting from the target <code>PanelComponent</code>, the outgoing {@link FlowType#DATA}
   * flows are followed within the same <code>TopPanel</code>, collecting the ancestor XorSubPages of every
   * reached component (at most one XorSubPage per XorPage).
   */
  @MixinMethod
  public Collection<Element> getReachableXorSubPages(final Element flow) {
    FlowElements.checkArgument(flow);
    // The result is cached per flow, so the traversal runs once per flow and later calls get the
    // same immutable list.
    return cache.get(flow, new Cache.Initializer1<Element, Collection<Element>>() {
      @Override
      public Collection<Element> init(final Element flow) {
        final Element target = FlowElements.getTarget(flow);
        // If the target is a XorSubPage, we have to return it plus all the ancestor XorSubPages
        if (XorSubPageElements.is(target)) {
          return MElements.getAncestorXorSubPagesAndSelf(target);
        }
        final ImmutableList.Builder<Element> result = ImmutableList.builder();
        // Cycle guard: passing fresh sets makes each reachable component visit at most once, so
        // circular data flows end, and each XorPage contributes only its first XorSubPage met.
        findReachableXorSubPages(target, result, Sets.<Element>newHashSet(), Sets.<Element>newHashSet(), null);
        return result.build();
      }

      private void findReachableXorSubPages(Element element, ImmutableList.Builder<Element> xorSubPages, Set<Element> reachedComps, 
                                            Set<Element> reachedXorPages, Element topPanel) {
        if (PanelComponentElements.is(element) && !reachedComps.contains(element)) {
          final Element currentTopPanel = MElements.getClosestTopPanel(element).orNull();
          // The first call passes null, so the starting component fixes the TopPanel; later
          // recursion passes it on and components in another TopPanel are skipped, with their
          // flows not followed.
          if (topPanel==null || topPanel==currentTopPanel) {
            for (Element subPage : MElements.getAncestorXorSubPages(element)) {
              final Element xorPage = subPage.getParent();
              // Only the first XorSubPage seen for a given XorPage is kept; later ones under the
              // same XorPage are dropped, so visit order decides which one is kept.
              if (!reachedXorPages.contains(xorPage)) {
                xorSubPages.add(subPage);
                reachedXorPages.add(xorPage);
              }
            }
            // Marked visited only after its TopPanel matches, so a component skipped here can
            // still be visited along a path that stays inside its TopPanel.
            reachedComps.add(element);
            for (Element dataFlow : MElements.getOutgoingFlows(element, FlowType.DATA)) {
              final Element target = FlowElements.getTarget(dataFlow);
              findReachableXorSubPages(target, xorSubPages, reachedComps, reachedXorPages, currentTopPanel);
            }
          }
        }
      }
    });
  }

  /**
   * Gets all the XorSubPages that are set by performing the specified navigation flow, i.e. the ones 
   * reachable from the flow. If the target is not inside a <tt>TopPanel</tt>, nothing is returned.<br>
   * If the navigation flow does not start inside a <tt>TopPanel</tt> and the target page (or one of its 
   * ancestors) has the <tt>resetXorPagesAfterReentering</tt> property active, the default SubPage of every 
   * other XorPage of the target page is also returned.
   */
  public Collection<Element> getSetXorSubPages(Element navFlow) {
    NavigationFlowElements.checkArgument(navFlow);
    Element target = FlowElements.getTarget(navFlow);
    Element targetPage = MElements.getClosestTopPanel(target).orNull();
    if (targetPage==null) {
      return ImmutableList.of();
    }
    // The flag is cached per target page; an explicit value on the page or the nearest ancestor
    // that sets it wins, and "true" is the only value that enables it.
    final boolean resetXorPagesAfterReentering = cache.get(targetPage, new Cache.Initializer1<Element, Boolean>() {
      @Override
      public Boolean init(Element panel) {
        return computeValue(panel);
      }

      private boolean computeValue(Element element) {
        final Optional<String> flagValue = MElements.getPropertyValue(element, 
            "resetXorPagesAfterReentering");
        if (flagValue.isPresent()) {
          return "true".equals(flagValue.get());
        }
        // Walks up the parents until some element sets the property; reaching the root without one
        // gives false.
        if (element.getParent() != null) {
          return computeValue(element.getParent());
        }
        return false;
      }
    });
    final Collection<Element> reachedXorSubPages = getReachableXorSubPages(navFlow);
    // The default SubPages are added only when the flag is on and the navigation flow itself lies
    // outside any TopPanel; otherwise the reachable set is returned as it is.
    if (!resetXorPagesAfterReentering || MElements.getClosestTopPanel(navFlow).isPresent()) {
      return reachedXorSubPages;
    }
    final List<Element> result = Lists.newArrayList();
    final Set<Element> reachedXorPages = Sets.newHashSet();
    for (Element subPage : reachedXorSubPages) {
      result.add(subPage);
      reachedXorPages.add(subPage.getParent());
    }
    
    // Add the default SubPage of every other XorPage of the target page
    for (Element xorPage : explorer.webModel().getXorPages(targetPage)) {
      if (!reachedXorPages.contains(xorPage)) {
        final Element defaultSubPage = XorPageElements.getDefault(xorPage);
        result.add(defaultSubPage);
      }
    }
    return Collections.unmodifiableList(result);
  }

  public Collection<Element> getRelatedAjaxDragEvents(Element dropEvent) {
    Preconditions.checkArgument(explorer.webModel().isAjaxDropEvent(dropEvent), 
        "Not a drop event - %s", dropEvent);
    return cache.get(dropEvent, new Cache.Initializer1<Element, Collection<Element>>() {
      @Override
      public Collection<Element> init(final Element dropEvent) {
        // The precondition above guarantees a drop event, and a followed flow is taken to exist
        // here; get() throws if it is absent.
        final Element dropFlow = EventElements.getFollowedFlow(dropEvent).get();
        final ImmutableList.Builder<Element> relatedEvents = ImmutableList.builder();
        final Element target = FlowElements.getTargetFloating(dropFlow);
        // Drag and drop events are related when their flows enter the same floating target; only
        // event sources that are drag events are kept.
        for (Element otherFlow : doGetEnteringFlows(target)) {
          final Element otherFlowSource = FlowElements.getSource(otherFlow);
          if (EventElements.is(otherFlowSource) && explorer.webModel().isAjaxDragEvent(otherFlowSource)) {
            relatedEvents.add(otherFlowSource);
          }
        }
        return relatedEvents.build();
      }
    });
  }

  public Collection<Element> getRelatedAjaxDropEvents(Element dragEvent) {
    Preconditions.checkArgument(explorer.webModel().isAjaxDragEvent(dragEvent), 
        "Not a drag event - %s", dragEvent);
    return cache.get(dragEvent, new Cache.Initializer1<Element, Collection<Element>>() {
      @Override
      public Collection<Element> init(final Element dragEvent) {
        final Element dragFlow = EventElements.getFollowedFlow(dragEvent).get();
        final ImmutableList.Builder<Element> relatedEvents = ImmutableList.builder();
        final Element target = FlowElements.getTargetFloating(dragFlow);
        // Mirror of the drop lookup: entering flows of the shared target whose source is a drop
        // event.
        for (Element otherFlow : doGetEnteringFlows(target)) {
          final Element otherFlowSource = FlowElements.getSource(otherFlow);
          if (EventElements.is(otherFlowSource) && explorer.webModel().isAjaxDropEvent(otherFlowSource)) {
            relatedEvents.add(otherFlowSource);
          }
        }
        return relatedEvents.build();
      }
    });
  }

}
