/*
 * Checks the indexer two ways: streaming the old web sample through DocumentIndexerContentHandler
 * with a namespace-aware SAX parser, and feeding elements one by one to a DocumentIndexer between
 * start and end. The index is queried by id, by references to an id and for domain classes, and
 * DocumentIndexerTraverser over the built document is checked to give the same domain classes.
 */
package com.cyderex.model.query.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import javax.xml.parsers.SAXParserFactory;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.QName;
import org.junit.Test;
import org.xml.sax.XMLReader;

import com.cyderex.model.query.TestModels;

/**
 * Index a project document.
 */
public class DocumentIndexerTest {

  @Test
  public void indexProjectDocument() throws Exception {
    DocumentIndexerContentHandler handler = new DocumentIndexerContentHandler();
    SAXParserFactory factory = SAXParserFactory.newInstance();
    factory.setNamespaceAware(true);
    XMLReader reader = factory.newSAXParser().getXMLReader();
    reader.setContentHandler(handler);
    reader.parse(TestModels.resource("oldweb/project.xml").toURI().toString());
    Document document = handler.getDocument();
    Index index = handler.getResult().getIndex();
    assertEquals("Customer list", index.getById("vc1").attributeValue("name"));
    assertEquals(4, index.getAllDomainClasses().size());
    assertEquals(Collections.emptySet(), handler.getResult().getDuplicatedElementIds());
    Element page1 = index.getById("page1");
    // getByIdRef counts elements whose to attribute refers to page1: three in all, two of them
    // NavigationFlow elements.
    assertEquals(3, index.getByIdRef("page1", QName.get("to")).size());
    assertEquals(2, index.getByIdRef("page1", QName.get("to"), QName.get("NavigationFlow")).size());
    // The indexed elements belong to the document the handler built, not to a copy.
    assertSame(document, page1.getDocument());

    IndexerResult traversed = new DocumentIndexerTraverser().traverse(document);
    assertEquals(index.getAllDomainClasses(), traversed.getIndex().getAllDomainClasses());
  }

  @Test
  public void duplicatedIdsKeepTheLastElement() throws Exception {
    // Three roles share the id r.
    Document document = DocumentHelper.parseText(
        "<WebProject id='p'><Roles><Role id='r' name='a'/><Role id='r' name='b'/><Role id='r' name='c'/></Roles></WebProject>");
    DocumentIndexer indexer = new DocumentIndexer();
    indexer.start();
    // Root and Roles are opened before the roles and closed after them, matching the document
    // nesting.
    for (Element element : new Element[] { document.getRootElement(),
        (Element) document.selectSingleNode("//Roles") }) {
      indexer.startElement(element);
    }
    for (Object role : document.selectNodes("//Role")) {
      indexer.startElement((Element) role);
      indexer.endElement((Element) role);
    }
    indexer.endElement((Element) document.selectSingleNode("//Roles"));
    indexer.endElement(document.getRootElement());
    IndexerResult result = indexer.end();
    // The duplicated id is reported once, and the index keeps the last element with that id, c.
    assertEquals(Collections.singleton("r"), result.getDuplicatedElementIds());
    assertEquals("c", result.getIndex().getById("r").attributeValue("name"));
    // Nothing refers to r through to, which gives an empty result rather than null.
    assertTrue(result.getIndex().getByIdRef("r", QName.get("to")).isEmpty());
  }
}
