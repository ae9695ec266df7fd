/*
 * Indexes an already built DOM4J tree by recursing depth-first and calling the indexer's
 * startElement before an element's children and endElement after them, the same order a SAX parse
 * gives. Each traverse call runs a full start-to-end cycle on one indexer owned by this instance,
 * so calls on one traverser must not overlap.
 */
package com.cyderex.model.query.index;

import com.google.common.base.Preconditions;
import com.cyderex.commons.dom4j.Elements;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.VisitorSupport;

public class DocumentIndexerTraverser extends VisitorSupport {

    private final DocumentIndexer indexer;

    public DocumentIndexerTraverser() {
        this.indexer = new DocumentIndexer();
    }
    
    public IndexerResult traverse(Document document) {
        Preconditions.checkNotNull(document);
        return doTraverseRoot(document.getRootElement());
    }
    
    public IndexerResult traverse(Element element) {
        Preconditions.checkNotNull(element);
        return doTraverseRoot(element);
    }
    
    /**
     * end runs in finally so the indexer is reset even if traversal throws; the exception then
     * propagates and the result is dropped.
     */
    private IndexerResult doTraverseRoot(Element element) {
        assert element != null;
        indexer.start();
        IndexerResult result;
        try {
            doTraverse(element);
        } finally {
            result = indexer.end();
        }
        return result;
    }
    
    /**
     * Recursion depth equals the element nesting depth of the tree.
     */
    private void doTraverse(Element element) {
        assert element != null;
        indexer.startElement(element);
        for (Element child : Elements.elementIterable(element)) {
            doTraverse(child);
        }
        indexer.endElement(element);
    }
}
