/*
 * Checks id lookups on the old-web test model: by plain id, through a reference attribute holding
 * one or several ids, and the reverse search for elements that refer to a given one. Strict forms
 * throw on a missing id or attribute, while the Optional forms return absent or empty. A dangling
 * id inside a multi-id attribute still fails even in the Optional form.
 */
package com.cyderex.model.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.util.Collection;

import org.dom4j.Element;
import org.dom4j.QName;
import org.junit.Test;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.cyderex.model.ModelDocuments;
import com.cyderex.model.ProjectType;
import com.cyderex.model.problems.IllegalIdException;
import com.cyderex.model.problems.MalformedModelException;

/**
 * Look up elements by id and by id reference.
 */
public class LookupTest {

  /**
   * JUnit 4 creates a new instance for each test method, so each test gets its own explorer and
   * the attribute added in missingIdsAndReferences does not leak into other tests.
   */
  private final Explorer explorer = TestModels.explorer(ProjectType.WEBPROJECT, "oldweb/project.xml");

  @Test
  public void lookUpByIdAndIdReference() throws Exception {
    Element flow = explorer.getById("fl1");
    Element details = explorer.getById(flow, "to");
    assertEquals("vc2", details.attributeValue("id"));
    assertEquals("Customer details", explorer.getByIdOptional("vc2").get().attributeValue("name"));
    // A multi-id attribute resolves to its elements in the order the ids appear: page1, then
    // area1.
    assertEquals(ImmutableList.of(explorer.getById("page1"), explorer.getById("area1")),
        ImmutableList.copyOf(explorer.getByIds(explorer.getById("sv1"), "landmarks")));
    // The reverse search finds fl1 as the element whose "to" refers to vc2, with or without the
    // "NavigationFlow" name filter, and the static helper gives the same result from the document.
    assertEquals(ImmutableList.of(flow), ImmutableList.copyOf(explorer.getByIdRef(details, "to")));
    assertEquals(ImmutableList.of(flow), ImmutableList.copyOf(explorer.getByIdRef(details, "to", "NavigationFlow")));
    assertEquals(ImmutableList.of(flow), ImmutableList.copyOf(
        ModelDocuments.getByIdRef(details.getDocument(), "vc2", QName.get("to"))));
    // In the script, the two landmarks plus the one "to" target combine into a collection of size
    // 3.
    assertEquals(3, ((Collection<?>) explorer.evaluateScript("getByIds(getById('sv1'), 'landmarks') + getById(getById('fl1'), 'to')",
        ImmutableMap.<String, Object>of())).size());
  }

  @Test
  public void missingIdsAndReferences() {
    assertFalse(explorer.getByIdOptional("nothing").isPresent());
    assertFalse(explorer.getByIdOptional(explorer.getById("vc1"), "to").isPresent());
    assertEquals(0, Iterables.size(explorer.getByIdsOptional(explorer.getById("vc1"), "landmarks")));
    // A missing id throws IllegalIdException, while a missing reference attribute throws
    // MalformedModelException.
    try {
      explorer.getById("nothing");
      fail();
    } catch (IllegalIdException expected) {
    }
    try {
      explorer.getById(explorer.getById("vc1"), "to");
      fail();
    } catch (MalformedModelException expected) {
    }
    try {
      explorer.getByIds(explorer.getById("vc1"), "landmarks");
      fail();
    } catch (MalformedModelException expected) {
    }
    // vc1 now gets "landmarks" holding one valid id and one dangling one; the Optional form
    // tolerates a missing attribute but fails once the dangling id is reached.
    Element dangling = explorer.getById("vc1").addAttribute("landmarks", "page1 nothing");
    try {
      Iterables.getLast(explorer.getByIdsOptional(dangling, "landmarks"));
      fail();
    } catch (MalformedModelException expected) {
    }
  }
}
