package com.cyderex.model;

import com.google.common.base.Preconditions;

import java.util.Collection;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.QName;

/**
 * Facilities to resolve element references within model documents.
 */
public final class ModelDocuments {

  /**
   * Static utility class; it has no instances.
   */
  private ModelDocuments() {
  }

  /**
   * Gets an element in the specified document given its {@link Constants#ID_ATTR_NAME id} attribute.
   * 
   * @param document document
   * @param id identifier
   * @return the element, or {@code null} if not found
   */
  @Nullable
  public static Element getById(Document document, String id) {
    // Fails with IllegalStateException unless a retriever was registered for this document first.
    return doGetElementRetriever(document).getById(id);
  }

  /**
   * Gets elements in the specified document having an attribute storing a reference to the specified id.
   * 
   * @param document document
   * @param idref identifier reference
   * @param attributeQName attribute name
   * @return a collection of elements
   */
  public static Collection<Element> getByIdRef(Document document, String idref, QName attributeQName) {
    return doGetElementRetriever(document).getByIdRef(idref, attributeQName);
  }

  /**
   * Gets elements in the specified document having an attribute storing a reference to the specified id.
   * 
   * @param document document
   * @param idref identifier reference
   * @param attributeQName attribute name
   * @param elementQName element name
   * @return a collection of elements
   */
  public static Collection<Element> getByIdRef(Document document, String idref, QName attributeQName, QName elementQName) {
    return doGetElementRetriever(document).getByIdRef(idref, attributeQName, elementQName);
  }

  /**
   * Sets the element retriever for the specified document.
   * 
   * @param document document
   * @param elementRetriever the element retriever to set
   */
  public static void setElementRetriever(Document document, ElementRetriever elementRetriever) {
    Preconditions.checkNotNull(document);
    Preconditions.checkNotNull(elementRetriever);
    // Replaces any retriever already registered for the document.
    ELEMENT_RETRIEVERS.put(document, elementRetriever);
  }

  /**
   * Removes the element retriever for the specified document.
   * 
   * @param document document
   */
  public static void removeElementRetriever(Document document) {
    Preconditions.checkNotNull(document);
    // Removing a document with no registered retriever does nothing.
    ELEMENT_RETRIEVERS.remove(document);
  }

  private static ElementRetriever doGetElementRetriever(Document document) {
    Preconditions.checkNotNull(document);
    final ElementRetriever elementRetriever = ELEMENT_RETRIEVERS.get(document);
    // Lookup fails fast rather than returning null, so callers never see a missing retriever as
    // "not found".
    Preconditions.checkState(elementRetriever != null, "No element retriever available for document %s", document);
    return elementRetriever;
  }

  /**
   * Weak keys let a document be garbage collected without explicit removal; WeakHashMap is not
   * synchronized and matches documents by equals.
   */
  private static final Map<Document, ElementRetriever> ELEMENT_RETRIEVERS = new WeakHashMap<>();

}
