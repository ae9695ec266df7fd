package com.cyderex.model.query;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * Ensembles (`e.ensembles()`).
 */
public class EnsemblesExplorerTest {

  @Test
  public void ensembles() {
    Explorer o = InteractionModels.oldWeb();
    EnsemblesExplorer en = o.ensembles();
    assertTrue(en.isOpenedOrReplacedMember(o.getById("p1")));
    assertFalse(en.isOpenedOrReplacedMember(o.getById("p2")));
    assertTrue(en.isPossibleMemberOpeningFlow(o.getById("f5")));
    assertFalse(en.isPossibleMemberOpeningFlow(o.getById("f1")));
    // through the chain: success flow f6, then the action's event flow f12 opens a window
    assertTrue(en.isPossibleMemberOpeningFlow(o.getById("f2")));
    // An element that is not a panel is rejected with IllegalArgumentException.
    try {
      en.isOpenedOrReplacedMember(o.getById("vc1"));
      fail();
    } catch (IllegalArgumentException expected) {
    }
    // The flow f13, which enters module m1, is rejected as well.
    try {
      en.isPossibleMemberOpeningFlow(o.getById("f13"));
      fail();
    } catch (IllegalArgumentException expected) {
    }

    Explorer m = InteractionModels.mobile();
    // a replaced window makes a member too; a chain that opens no window does not
    assertTrue(m.ensembles().isOpenedOrReplacedMember(m.getById("scr1")));
    assertFalse(m.ensembles().isPossibleMemberOpeningFlow(m.getById("f2")));
  }
}
