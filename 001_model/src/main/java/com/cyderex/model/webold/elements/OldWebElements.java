/*
 * Static helpers for old web model elements: any non-null element qualifies, one check finds
 * elements that can hold layout decoration, and another maps an element to its landmark kind.
 * getLandmarkType calls checkArgument first, so a null element fails before any kind is tested.
 */
package com.cyderex.model.webold.elements;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.cyderex.model.elements.ActionElements;
import com.cyderex.model.elements.FloatingEventElements;
import com.cyderex.model.elements.LayoutElements;
import com.cyderex.model.internal.elements.ElementClasses;
import com.cyderex.model.web.elements.AreaElements;
import com.cyderex.model.web.elements.PageElements;
import com.cyderex.model.web.elements.WebElements;
import com.cyderex.model.webold.LandmarkType;

import org.dom4j.Element;

public class OldWebElements extends WebElements {
  OldWebElements() { }

  public static boolean is(Element element) {
    Preconditions.checkNotNull(element);
    return true;
  }

  public static void checkArgument(Element element) {
    doCheckArgument(is(element), element, "old web");
  }

  /**
   * True for layout elements themselves or for any tag named in the interaction layout decoration
   * holder set.
   */
  public static boolean isLayoutDecorationHolder(Element element) {
    return LayoutElements.is(element) ||
           ElementClasses.INTERACTION_LAYOUT_DECORATION_HOLDERS.contains(element.getName());
  }

  public static Optional<LandmarkType> getLandmarkType(Element element) {
    checkArgument(element);
    // The checks run in a fixed order and the first match wins, so an element matching both AREA
    // and ACTION gets AREA.
    if (AreaElements.is(element)) {
      return Optional.of(LandmarkType.AREA);
    }
    if (ActionElements.is(element)) {
      return Optional.of(LandmarkType.ACTION);
    }
    if (FloatingEventElements.is(element)) {
      return Optional.of(LandmarkType.FLOATING_EVENT);
    }
    if (PageElements.is(element)) {
      return Optional.of(LandmarkType.PAGE);
    }
    // When no kind matches, callers get absent rather than null.
    return Optional.absent();
  }
}
