/*
 * Exercises the chains explorer on the three interaction models that InteractionModels provides:
 * old web, new web and mobile. For each element it asks for the chain id, the components, entries,
 * panels and flows of its chain, and the implicit joins and breaks. Results are turned into id
 * lists. Where only membership matters, the sorted helper orders them before the comparison; the
 * other lists must match in the order returned.
 */
package com.cyderex.model.query;

import static com.cyderex.model.query.TestModels.ids;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Operation chains (`e.chains()`).
 */
public class ChainsExplorerTest {

  /**
   * Builds the expected id list; Arrays.asList gives a fixed-size list, which is enough for
   * equality checks.
   */
  private static List<String> list(String... ids) {
    return Arrays.asList(ids);
  }

  @Test
  public void operationChains() {
    Explorer o = InteractionModels.oldWeb();
    ChainsExplorer c = o.chains();
    // the landmark action is an entrance, so it joins implicitly
    assertEquals("act1_op1", c.getChainId(o.getById("act1")));
    // Sorted before comparing, so only which components belong to the chain is checked, not their
    // order.
    assertEquals(list("act1", "op1", "wc1"), sorted(ids(c.getAllComponents(o.getById("op1")))));
    assertEquals(list("act1", "op1"), sorted(ids(c.getEntryComponents(o.getById("wc1")))));
    assertEquals(list("p1"), ids(c.getStartingPanels(o.getById("op1"))));
    assertEquals(list("act1"), ids(c.getReachableComponents(o.getById("op1"))));
    // Compared unsorted, so p3 must come before p1.
    assertEquals(list("p3", "p1"), ids(c.getReachableTopPanels(o.getById("op1"))));
    assertTrue(c.hasReachableImplicitTargets(o.getById("op1")));
    assertEquals(list("act1", "op1"), ids(c.getPrecedingComponents(o.getById("act1"))));
    assertEquals(list("f20"), ids(c.getSecondaryActivatingFlows(o.getById("op1"))));
    // The two-argument form, narrowed by panel p1, still yields f20.
    assertEquals(list("f20"), ids(c.getSecondaryActivatingFlows(o.getById("op1"), o.getById("p1"))));
    assertTrue(c.getSecondaryPrecedingComponents(o.getById("op1")).isEmpty());
    assertEquals(list("f21"), ids(c.getSecondaryInterPanelFlows(o.getById("p2"), o.getById("p1"))));
    // side components: GetContext is no entry for lack of entering flows, SetContextEvent is
    // one as it is activated from a page
    assertEquals("sce1", c.getChainId(o.getById("gc1")));
    // Sorting in place needs the list returned by ids to be mutable.
    assertEquals(list("gc1", "sce1"), sorted(ids(c.getSideComponents(o.getById("sce1")))));
    // teleports join the chain: to the default success port, to a landing event
    assertEquals(list("epd1", "ipd1", "op2", "spd1"), sorted(ids(c.getAllComponents(o.getById("ipd1")))));
    assertEquals(list("ipd1"), ids(c.getEntryComponents(o.getById("spd1"))));
    assertEquals("je1_le1_m1", c.getChainId(o.getById("m1")));
    // m1 breaks its chain implicitly and act1 does not; le1 and act1 join implicitly while op1
    // does not.
    assertTrue(c.hasImplicitBreak(o.getById("m1")));
    assertFalse(c.hasImplicitBreak(o.getById("act1")));
    assertTrue(c.hasImplicitJoin(o.getById("le1")));
    assertTrue(c.hasImplicitJoin(o.getById("act1")));
    assertFalse(c.hasImplicitJoin(o.getById("op1")));

    // The new web and mobile models are checked only for panels, chain ids and side components.
    Explorer n = InteractionModels.newWeb();
    assertEquals(list("p1"), ids(n.chains().getStartingPanels(n.getById("op1"))));
    assertEquals(list("p2"), ids(n.chains().getReachableTopPanels(n.getById("op1"))));

    Explorer m = InteractionModels.mobile();
    assertEquals(list("scr1"), ids(m.chains().getStartingPanels(m.getById("act1"))));
    assertEquals("le1", m.chains().getChainId(m.getById("sce1")));
    assertEquals(list("sce1"), ids(m.chains().getSideComponents(m.getById("le1"))));
  }

  /**
   * Sorts the given list in place and returns that same list, so it fails on a list that cannot be
   * changed.
   */
  private static List<String> sorted(List<String> ids) {
    java.util.Collections.sort(ids);
    return ids;
  }
}
