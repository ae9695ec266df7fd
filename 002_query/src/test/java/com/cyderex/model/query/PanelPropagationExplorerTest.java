package com.cyderex.model.query;

import static com.cyderex.model.query.TestModels.ids;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * Panel propagation (`panelPropagation()`, `pagePropagation()`, `screenPropagation()`).
 */
public class PanelPropagationExplorerTest {

  @Test
  public void panelPropagation() {
    Explorer o = InteractionModels.oldWeb();
    com.cyderex.model.query.webold.PagePropagationExplorer p = o.asOldWeb().pagePropagation();
    // The generic panelPropagation returns the same instance as the old-web pagePropagation.
    assertSame(p, o.panelPropagation());
    assertTrue(p.isHoisted(o.getById("act2")));
    assertTrue(p.isContextInit(o.getById("act2")));
    assertFalse(p.isContextInit(o.getById("vc1")));
    assertTrue(p.isAccess(o.getById("vc5")));
    assertFalse(p.isAccess(o.getById("vc2")));
    // reached from the sibling XOR sub-page p1b
    assertTrue(p.isAccess(o.getById("vc7")));
    // propagation classes of plug-in types come from their scripts
    assertTrue(p.isHistory(o.getById("vc3")));
    assertFalse(p.isHistory(o.getById("vc1")));
    assertFalse(p.isContextFree(o.getById("vc1")));
    assertTrue(p.isActivatingFlow(o.getById("f2")));
    assertFalse(p.isActivatingFlow(o.getById("f1")));
    assertFalse(p.isActivatingFlow(o.getById("f6")));
    // vc3 is fed by vc2, itself reached by f1 (and by its own event's f19)
    assertEquals(Arrays.asList("f1", "f19"), ids(p.getMasterNavigationFlows(o.getById("vc3"))));
    // the bindings of f1 and of the data flow f9 carry the same parameter between vc1 and vc2
    assertEquals("[CompOutput:e1.att1 -> Param:vc2.key]",
        p.getRedundantParameterBindingInfos(o.getById("f1")).toString());
    assertTrue(p.getRedundantParameterBindingInfos(o.getById("f3")).isEmpty());
    // p1 appears twice, so the nearby-elements list keeps duplicates.
    assertEquals(Arrays.asList("p1", "wc1", "sce1", "p1"), ids(p.getPanelNearbyElements(o.getById("p2"))));
    // XOR sub-pages reached or set by a flow
    assertEquals(Arrays.asList("p1b"), ids(p.getReachableXorSubPages(o.getById("f5"))));
    assertEquals(Arrays.asList("p1b"), ids(p.getSetXorSubPages(o.getById("f5"))));
    assertEquals(Arrays.asList("p1a"), ids(p.getSetXorSubPages(o.getById("f23"))));

    Explorer n = InteractionModels.newWeb();
    // The new-web model behaves the same way for its own pagePropagation.
    assertSame(n.asNewWeb().pagePropagation(), n.panelPropagation());
    assertTrue(n.panelPropagation().isActivatingFlow(n.getById("f1")));
    // Over the new-web model, p2 has different nearby elements than over the old-web one.
    assertEquals(Arrays.asList("act1", "sce1", "op1"), ids(n.panelPropagation().getPanelNearbyElements(n.getById("p2"))));

    Explorer m = InteractionModels.mobile();
    com.cyderex.model.query.mobile.ScreenPropagationExplorer s = m.asMobile().screenPropagation();
    // On mobile, panelPropagation is the screen propagation explorer.
    assertSame(s, m.panelPropagation());
    assertTrue(s.isActivatingFlow(m.getById("f2")));
    assertFalse(s.isAccess(m.getById("vc2")));
    assertFalse(s.isHistory(m.getById("vc1")));
    assertEquals(Arrays.asList("scr2", "act1"), ids(s.getPanelNearbyElements(m.getById("scr1"))));
  }
}
