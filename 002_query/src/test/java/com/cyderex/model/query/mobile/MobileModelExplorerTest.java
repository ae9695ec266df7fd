/*
 * Checks that the mobile model explorer lists the screens and the protected elements of the styled
 * mobile project in a fixed order. It also checks that the same two queries give matching answers
 * when they are called from a script through evaluateScript.
 */
package com.cyderex.model.query.mobile;

import static org.junit.Assert.assertEquals;

import java.util.Collection;

import org.dom4j.Element;
import org.junit.Test;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.cyderex.model.ProjectType;
import com.cyderex.model.query.TestModels;

/**
 * Mobile listings.
 */
public class MobileModelExplorerTest {

  @Test
  public void listScreensAndProtectedElements() throws Exception {
    MobileExplorer e = TestModels.explorer(ProjectType.MOBILE, "styled/mobile/project.xml").asMobile();
    MobileModelExplorer mobile = e.mobileModel();
    assertEquals(ImmutableList.of(e.getById("scr1"), e.getById("scr2")), ImmutableList.copyOf(mobile.getAllScreens()));
    assertEquals(ImmutableList.of(e.getById("app1"), e.getById("vc1"), e.getById("scr2")),
        ImmutableList.copyOf(mobile.getAllProtectedElements()));
    // The int 2 is boxed, so assertEquals(Object, Object) is used and the script must return an
    // Integer equal to 2; a Long 2 would fail.
    assertEquals(2, e.evaluateScript("getAllScreens().size()", ImmutableMap.<String, Object>of()));
    Collection<?> fromGroovy = (Collection<?>) e.evaluateScript("getAllProtectedElements()",
        ImmutableMap.<String, Object>of());
    assertEquals(3, fromGroovy.size());
    // The first element the script returns is app1, so the script call keeps the order of the Java
    // list checked above.
    assertEquals("app1", ((Element) fromGroovy.iterator().next()).attributeValue("id"));
  }
}
