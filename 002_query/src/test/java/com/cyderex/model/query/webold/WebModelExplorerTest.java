/*
 * Tests the old web model explorer on the shared old-web interaction model. The checks cover the
 * home and default elements, landmark ordering and visibility, call delegation, and pages, areas
 * and xor pages. They also cover connection types, master containers, the localized scope, and the
 * ajax, selective refresh and drag-and-drop flags. One test also checks master panels on the
 * mobile interaction model. Element lists are compared as ordered id lists, so every expected
 * order is significant.
 */
package com.cyderex.model.query.webold;

import static com.cyderex.model.query.TestModels.ids;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.cyderex.model.query.Explorer;
import com.cyderex.model.query.InteractionModels;
import com.cyderex.model.webold.LandmarkType;
import com.google.common.collect.ImmutableMap;

/**
 * The old web model (`e.asOldWeb().webModel()`).
 */
public class WebModelExplorerTest {

  /**
   * Expected lists are compared with TestModels.ids output through List equality, so both content
   * and order must match.
   */
  private static List<String> list(String... ids) {
    return Arrays.asList(ids);
  }

  /**
   * Casts a query result to a dom4j element to read its id; any other kind of result fails with
   * ClassCastException.
   */
  private static String id(Object element) {
    return ((org.dom4j.Element) element).attributeValue("id");
  }

  @Test
  public void homeDefaultAndLandmarkNavigation() throws Exception {
    Explorer e = InteractionModels.oldWeb();
    WebModelExplorer w = e.asOldWeb().webModel();
    // getHomeSiteView returns an Optional, and get() here fails the test if the model has no home
    // site view.
    assertEquals("sv1", id(w.getHomeSiteView().get()));
    assertEquals("p1", id(w.getHomeElement(e.getById("sv1"))));
    assertTrue(w.isHomeElement(e.getById("p1")));
    assertFalse(w.isHomeElement(e.getById("p2")));
    assertEquals("p3", id(w.getDefaultElement(e.getById("a1"))));
    assertTrue(w.isDefaultElement(e.getById("a2")));
    assertFalse(w.isDefaultElement(e.getById("a1")));
    assertTrue(w.isLandmarkElement(e.getById("le1")));
    // the "landmarks" attribute orders the landmarks it names first
    assertEquals(list("a1", "p1", "act1", "le1"), ids(w.getChildLandmarks(e.getById("sv1"))));
    // The landmark contributors are the child landmarks in the same order, followed by m1.
    assertEquals(list("a1", "p1", "act1", "le1", "m1"), ids(w.getChildLandmarkContributors(e.getById("sv1"))));
    assertEquals(list("p1"), ids(w.getChildLandmarks(e.getById("sv1"), LandmarkType.PAGE)));
    assertEquals(list("a1", "act1"),
        ids(w.getChildLandmarks(e.getById("sv1"), LandmarkType.AREA, LandmarkType.ACTION)));
    // The number argument changes the result for the same page: 1 gives the four landmarks of sv1,
    // and 4 gives none.
    assertEquals(list("a1", "p1", "act1", "le1"), ids(w.getAvailableLandmarks(e.getById("p3"), 1)));
    assertTrue(ids(w.getAvailableLandmarks(e.getById("p3"), 4)).isEmpty());
    assertEquals(list("a1"), ids(w.getAncestorLandmarks(e.getById("p3"))));
    assertTrue(w.isSourceLandmark(e.getById("p3"), e.getById("a1")));
    assertTrue(w.isSourceLandmark(e.getById("p3"), e.getById("act1")));
    // a1 is a source landmark for p3, which lies inside it, but not for p2.
    assertFalse(w.isSourceLandmark(e.getById("p2"), e.getById("a1")));
    // call delegates
    assertEquals(list("p3", "a2", "a1"), ids(w.getCallDelegators(e.getById("p3"))));
    assertEquals(list("e1"), ids(w.getCallDelegators(e.getById("f1"))));
    assertEquals(list("f13"), ids(w.getCallDelegators(e.getById("f13"))));
    assertEquals(list("ip1"), ids(w.getCallDelegators(e.getById("m1"))));
    assertEquals("p3", id(w.getCallDelegate(e.getById("a1"))));
    assertEquals("m1", id(w.getCallDelegate(e.getById("ip1"))));
    assertEquals("f1", id(w.getCallDelegate(e.getById("e1"))));
    // When there is no other delegate, the element is its own call delegate, as e4 is here and as
    // f13 is its only delegator above.
    assertEquals("e4", id(w.getCallDelegate(e.getById("e4"))));
    // The ancestors are listed nearest first: a2, then a1, then the site view sv1.
    assertEquals(list("a2", "a1", "sv1"), ids(w.getAncestorNavigationContainers(e.getById("p3"))));
    assertEquals("p3", e.evaluateScript("getDefaultElement(getById('a1')).attributeValue('id')",
        ImmutableMap.<String, Object>of()));
  }

  @Test
  public void pagesAreasAndConnections() throws Exception {
    Explorer e = InteractionModels.oldWeb();
    WebModelExplorer w = e.asOldWeb().webModel();
    assertEquals(list("p1", "p2", "p3"), ids(w.getAllTopPages()));
    assertEquals(list("a1", "a2"), ids(w.getAllAreas()));
    assertEquals(list("alt1"), ids(w.getAllXorPages()));
    assertEquals(list("alt1"), ids(w.getXorPages(e.getById("p1"))));
    assertEquals(list("p1a", "p1b"), ids(w.getSubPages(e.getById("p1"))));
    assertTrue(w.isXorSubPage(e.getById("p1b")));
    assertFalse(w.isXorSubPage(e.getById("p1")));
    assertEquals("p1b", id(w.getClosestXorSubPage(e.getById("vc5")).get()));
    assertEquals("p1", id(w.getClosestTopGenericPage(e.getById("vc5")).get()));
    assertEquals(list("p2"), ids(w.getAllProtectedElements()));
    // Only containment is checked, so further entrance elements may appear and their order is
    // free.
    assertTrue(ids(w.getAllPossibleEntranceElements()).containsAll(list("sv1", "p1", "a1", "act1", "le1")));
    // Connection types are plain strings named after the source and target kinds, and the intra-
    // and inter-page cases are told apart.
    assertEquals("contentToContentIntraPage", w.getConnectionType(e.getById("f1")));
    assertEquals("contentToContentInterPage", w.getConnectionType(e.getById("f5")));
    assertEquals("contentToOperation", w.getConnectionType(e.getById("f2")));
    assertEquals("operationToPage", w.getConnectionType(e.getById("f12")));
    assertEquals("operationToOperation", w.getConnectionType(e.getById("f13")));
    assertEquals("operationToArea", w.getConnectionType(e.getById("f22")));
    assertTrue(e.asOldWeb().isInspectElementsEnabled());
    // expandPage puts the page events in the "eventOrder" order
    w.expandPage(e.getById("p1"));
    // expandPage changes the document in place, so reading p1's Events element afterwards shows
    // the new order, with e7 before e4.
    assertEquals(list("e7", "e4"), ids(e.getById("p1").element("Events").elements()));
  }

  @Test
  public void masterContainersAndLocalizedScope() {
    Explorer e = InteractionModels.oldWeb();
    WebModelExplorer w = e.asOldWeb().webModel();
    assertEquals(list("mc1"), ids(w.getAllMasterContainers()));
    assertEquals("mc1", id(w.getEffectiveMasterContainer(e.getById("vc1")).get()));
    assertEquals(list("mc1"), ids(w.getEffectiveMasterPanels(e.getById("p1"))));
    assertTrue(w.getEffectiveMasterPanels(e.getById("p2")).isEmpty());
    // Neither vc6 nor mc1 itself has an effective master container, so the Optional is absent
    // instead of pointing at mc1.
    assertFalse(w.getEffectiveMasterContainer(e.getById("vc6")).isPresent());
    assertFalse(w.getEffectiveMasterContainer(e.getById("mc1")).isPresent());
    assertEquals("p1", id(w.getEffectiveLocalizedElement(e.getById("vc5")).get()));
    // p3 has no localized element in its scope, so the result is absent.
    assertFalse(w.getEffectiveLocalizedElement(e.getById("p3")).isPresent());

    // mobile: the toolbars of the enclosing app view, screen sets and screens, outermost first
    Explorer m = InteractionModels.mobile();
    assertEquals(list("tb1", "tb2"), ids(m.intModel().getEffectiveMasterPanels(m.getById("vc1"))));
    assertEquals(list("tb1", "tb3"), ids(m.intModel().getEffectiveMasterPanels(m.getById("scr2"))));
    // A toolbar has no effective master panels of its own, so tb1 gets an empty result.
    assertTrue(m.intModel().getEffectiveMasterPanels(m.getById("tb1")).isEmpty());
  }

  @Test
  public void ajaxSelectiveRefreshAndDragAndDrop() {
    Explorer e = InteractionModels.oldWeb();
    WebModelExplorer w = e.asOldWeb().webModel();
    assertTrue(w.isAjaxGenericPage(e.getById("p1")));
    assertFalse(w.isAjaxGenericPage(e.getById("p2")));
    assertTrue(w.isAjaxEvent(e.getById("e1")));
    assertTrue(w.isAjaxEvent(e.getById("e2")));
    assertFalse(w.isAjaxEvent(e.getById("e3")));
    // le1 is a landmark element, not an event, so isAjaxEvent is false for it.
    assertFalse(w.isAjaxEvent(e.getById("le1")));
    // selective refresh: the page, its view components, its events; or its master container
    assertTrue(w.isSelectiveRefreshGenericPage(e.getById("p1")));
    assertTrue(w.isSelectiveRefreshGenericPage(e.getById("p3")));
    assertFalse(w.isSelectiveRefreshGenericPage(e.getById("p2")));
    assertTrue(w.isSelectiveRefreshViewComponent(e.getById("vc1")));
    assertFalse(w.isSelectiveRefreshViewComponent(e.getById("vc6")));
    assertTrue(w.isSelectiveRefreshEvent(e.getById("e6")));
    // e2 is an ajax event but not a selective refresh event, so the two flags are checked
    // separately.
    assertFalse(w.isSelectiveRefreshEvent(e.getById("e2")));
    // waiting dialog
    assertTrue(w.isWaitingDialogUsed(e.getById("p1a")));
    assertFalse(w.isWaitingDialogUsed(e.getById("p2")));
    // drag and drop
    assertTrue(w.isAjaxDragEvent(e.getById("e1")));
    assertFalse(w.isAjaxDragEvent(e.getById("e6")));
    assertTrue(w.isAjaxDropEvent(e.getById("e6")));
    // The drag-to-drop relation works both ways: drag e1 leads to drop e6, and e6 leads back to
    // e1.
    assertEquals(list("e6"), ids(w.pagePropagation().getRelatedAjaxDropEvents(e.getById("e1"))));
    assertEquals(list("e1"), ids(w.pagePropagation().getRelatedAjaxDragEvents(e.getById("e6"))));
    try {
      // Asking for the drop events of a drop event is rejected; this query takes only drag events.
      w.pagePropagation().getRelatedAjaxDropEvents(e.getById("e6"));
      fail();
    } catch (IllegalArgumentException expected) {
    }
  }
}
