/*
 * Checks the static helpers of MElements, DomainClassElements, AttributeElements and
 * ViewComponentElements directly on a dom4j document parsed from an inline string, with no context
 * or explorer involved. It finds one domain class and one list by XPath, then asserts names, ids,
 * attribute types, the model realm each element sits in, flow filtering and the way back to the
 * project root.
 */
package com.cyderex.model.elements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.Test;

import com.google.common.collect.Iterables;
import com.cyderex.model.FlowType;
import com.cyderex.model.ModelRealm;
import com.cyderex.model.domain.DataType;

/**
 * Raw elements without a context.
 */
public class RawElementsTest {

  @Test
  public void rawElementsWithoutContext() throws Exception {
    Document document = DocumentHelper.parseText("<WebProject id='p'>"
        + "<DomainModel id='dm'><Class id='dm#c1' name='Order'>"
        + "<Attribute id='a1' name='oid' type='integer' key='true'/><Attribute id='a2' type='string'/>"
        + "</Class></DomainModel>"
        + "<WebModel><SiteView id='sv'><Page id='pg'><ViewComponents><List id='l1'>"
        + "<NavigationFlow id='f1' to='pg'/><DataFlow id='f2' to='pg'/></List></ViewComponents>"
        + "</Page></SiteView></WebModel></WebProject>");
    Element domainClass = (Element) document.selectSingleNode("//Class");
    Element list = (Element) document.selectSingleNode("//List");

    assertEquals("Order", MElements.getName(domainClass));
    // The class is written with id "dm#c1", yet getFinalId gives "c1", so only the part after the
    // # counts as the final id.
    assertEquals("c1", MElements.getFinalId(domainClass));
    // The second attribute has no name attribute, and getName answers with its id "a2".
    assertEquals("a2", MElements.getName((Element) domainClass.elements().get(1)));
    // Only a1 carries key='true', so exactly one key attribute is found.
    assertEquals(1, DomainClassElements.getKeyAttributes(domainClass).size());
    assertEquals(DataType.INTEGER, AttributeElements.getType(DomainClassElements.getAttributes(domainClass).get(0)));
    assertEquals(ModelRealm.UML, MElements.getEnclosingModelRealm(domainClass));
    assertEquals(ModelRealm.IFML, MElements.getEnclosingModelRealm(list));
    assertTrue(ViewComponentElements.is(list));
    // Both flows count here, while the NOT_DATA filter on the next line keeps only the
    // NavigationFlow f1 and drops the DataFlow f2.
    assertEquals(2, Iterables.size(MElements.getOutgoingFlows(list)));
    assertEquals("f1", MElements.getId(Iterables.getOnlyElement(MElements.getOutgoingFlows(list, FlowType.NOT_DATA))));
    // getWebProject climbs from the nested list up to the document's root WebProject element.
    assertEquals(document.getRootElement(), MElements.getWebProject(list));
  }
}
