package com.cyderex.model;

import java.util.Collection;

import javax.annotation.Nullable;

import org.dom4j.Element;
import org.dom4j.QName;

/**
 * Strategy used by {@link ModelDocuments} to retrieve model elements.
 */
public interface ElementRetriever {

  /**
   * Returns null when no element has the id; the getByIdRef methods return a collection instead.
   */
  @Nullable
  Element getById(String id);

  Collection<Element> getByIdRef(String idref, QName attributeQName);

  /**
   * Same as the two-argument form, but keeps only the elements whose name equals elementQName.
   */
  Collection<Element> getByIdRef(String idref, QName attributeQName, QName elementQName);

}
