/*
 * Stand-in for the maker's library com.cyderex.commons, which can't be had: written from the
 * project's callers, with only the members they call. It hands on to dom4j.
 */
package com.cyderex.commons.dom4j;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nullable;

import org.dom4j.Attribute;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.QName;

/**
 * Typed views over dom4j's raw element API.
 */
public final class Elements {

  private Elements() {
  }

  /** The direct child elements, lazily, read again on each iteration. */
  public static Iterable<Element> elementIterable(final Element element) {
    return new Iterable<Element>() {
      @Override
      @SuppressWarnings("unchecked")
      public Iterator<Element> iterator() {
        return element.elementIterator();
      }
    };
  }

  /** The direct child elements with the given name, lazily, read again on each iteration. */
  public static Iterable<Element> elementIterable(final Element element, final String name) {
    return new Iterable<Element>() {
      @Override
      @SuppressWarnings("unchecked")
      public Iterator<Element> iterator() {
        return element.elementIterator(name);
      }
    };
  }

  /** The direct child elements with the given qualified name, lazily, read again on each iteration. */
  public static Iterable<Element> elementIterable(final Element element, final QName qname) {
    return new Iterable<Element>() {
      @Override
      @SuppressWarnings("unchecked")
      public Iterator<Element> iterator() {
        return element.elementIterator(qname);
      }
    };
  }

  /** The live (write-through) list of the child elements. */
  @SuppressWarnings("unchecked")
  public static <E extends Element> List<E> elements(Element element) {
    return element.elements();
  }

  /** The live list of the child elements with the given name. */
  @SuppressWarnings("unchecked")
  public static <E extends Element> List<E> elements(Element element, String name) {
    return element.elements(name);
  }

  /** The live list of the child elements with the given qualified name. */
  @SuppressWarnings("unchecked")
  public static <E extends Element> List<E> elements(Element element, QName qname) {
    return element.elements(qname);
  }

  /**
   * The elements the XPath selects, in document order, as a new list. The XPath is compiled
   * through the default DocumentFactory, so the namespace prefixes registered there resolve.
   */
  public static List<Element> selectElements(Node node, String xpath) {
    List<Element> result = new ArrayList<Element>();
    for (Object selected : DocumentFactory.getInstance().createXPath(xpath).selectNodes(node)) {
      if (selected instanceof Element) {
        result.add((Element) selected);
      }
    }
    return result;
  }

  /** The first element the XPath selects, or null. */
  @Nullable
  public static Element selectSingleElement(Node node, String xpath) {
    List<Element> selected = selectElements(node, xpath);
    return selected.isEmpty() ? null : selected.get(0);
  }

  /** A snapshot of the element's attributes, in order. */
  @SuppressWarnings("unchecked")
  public static Iterable<Attribute> attributeIterable(Element element) {
    return new ArrayList<Attribute>(element.attributes());
  }
}
