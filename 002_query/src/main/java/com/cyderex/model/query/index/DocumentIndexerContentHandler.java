package com.cyderex.model.query.index;

import com.google.common.base.Preconditions;

import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.ElementHandler;
import org.dom4j.ElementPath;
import org.dom4j.io.SAXContentHandler;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Extends DOM4J SAX content handler making it able to connect an {@link DocumentIndexer} for easy indexing.
 * 
 */
public class DocumentIndexerContentHandler extends SAXContentHandler {

    private final DocumentIndexer indexer;
    private IndexerResult result;
    
    /**
     * Creates a new instance of {@link DocumentIndexerContentHandler}.
     */
    public DocumentIndexerContentHandler() {
        this.indexer = new DocumentIndexer();
        this.result = null;
    }
    
    /**
     * Creates a new instance of {@link DocumentIndexerContentHandler}.
     * 
     * @param documentFactory
     *                 Calls {@link SAXContentHandler#SAXContentHandler(DocumentFactory)}
     */
    public DocumentIndexerContentHandler(DocumentFactory documentFactory) {
        super(documentFactory);
        this.indexer = new DocumentIndexer();
        this.result = null;
    }
    
    /** 
     * Creates a new instance of {@link DocumentIndexerContentHandler}.
     * 
     * @param documentFactory
     *            Calls {@link SAXContentHandler#SAXContentHandler(DocumentFactory, ElementHandler)}
     * @param elementHandler
     *            Calls {@link SAXContentHandler#SAXContentHandler(DocumentFactory, ElementHandler)}
     * 
     */
    public DocumentIndexerContentHandler(DocumentFactory documentFactory, ElementHandler elementHandler) {
        super(documentFactory, elementHandler);
        this.indexer = new DocumentIndexer();
        this.result = null;
    }
    
    @Override
    public void startDocument() throws SAXException {
        // Cleared first so a result from an earlier parse is never returned for a document that
        // fails midway.
        result = null;
        super.startDocument();
        indexer.start();
    }
    
    @Override
    public void startElement(String namespaceURI, String localName, String qualifiedName, Attributes attributes)
            throws SAXException {
        // The superclass must run first so the new element is on top of the element stack.
        super.startElement(namespaceURI, localName, qualifiedName, attributes);
        ElementPath stack = getElementStack();
        Element elem = stack.getElement(stack.size() - 1);
        indexer.startElement(elem);
    }
    
    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        // The element is read before the superclass call, which pops it from the stack.
        ElementPath stack = getElementStack();
        Element elem = stack.getElement(stack.size() - 1);
        super.endElement(namespaceURI, localName, qName);
        indexer.endElement(elem);
    }
    
    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
        result = indexer.end();
    }
    
    /**
     * @return Result of the indexing (always non-null after {@link #endDocument()} was called.
     */
    public IndexerResult getResult() {
        // Throws until endDocument has completed for the current document.
        Preconditions.checkState(result != null, "Result is not yet available");
        return result;
    }
}
