/*
 * Checks that each registered parameter holder element in the old web, mobile and new web samples
 * gets a detailer whose DetailedElement annotation names that element type, and what those
 * detailers report: entrance support, history, context freedom, multiple conditions, inputs,
 * outputs, teleport targets and implicit flow. Questions a detailer does not support throw
 * UnsupportedOperationException. Plugin components and events, which are not registered types, are
 * detailed through createForPluginIFComponent and createForPluginEvents instead.
 */
package com.cyderex.model.query.elements;

import static com.cyderex.model.query.TestModels.ids;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.dom4j.Element;
import org.junit.Test;

import com.cyderex.model.query.Explorer;
import com.cyderex.model.query.InteractionModels;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;

/**
 * Detail an element through `elements.Detailers` and the detailers.
 */
public class DetailersTest {

  /**
   * Fails the test unless the element name is a registered type and the created detailer's
   * DetailedElement value equals that name; the id serves as the assertion message.
   */
  private static AbstractDetailer registered(Explorer explorer, String id) {
    Element element = explorer.getById(id);
    assertTrue(id, Detailers.isRegisteredParameterHolderType(element.getName()));
    AbstractDetailer detailer = Detailers.createForRegisteredParameterHolder(element, explorer);
    assertEquals(element.getName(), detailer.getClass().getAnnotation(DetailedElement.class).value());
    return detailer;
  }

  @Test
  public void detailElements() {
    Explorer o = InteractionModels.oldWeb();
    for (String id : Arrays.asList("act1", "a1", "ae2", "epd1", "ipd1", "ip1", "je1", "le1", "mc1", "m1",
        "e1", "e4", "e3", "copd1", "op1p", "p1", "sce1", "ae1", "spd1", "wc1", "wp1")) {
      registered(o, id);
    }
    Explorer m = InteractionModels.mobile();
    for (String id : Arrays.asList("scr1", "ss1", "tb1", "e3")) {
      registered(m, id);
    }
    // what the registered detailers tell
    assertTrue(registered(o, "p1").isEntranceSupported());
    // p1a gives false where p1 gives true.
    assertFalse(registered(o, "p1a").isEntranceSupported());
    assertTrue(registered(m, "scr2").isEntranceSupported());
    assertTrue(registered(o, "act1").isEntranceSupported());
    // act2's detailer answers the three questions differently: not history, context free and not
    // multi-condition.
    AbstractDetailer hoisted = registered(o, "act2");
    assertFalse(hoisted.isHistory());
    assertTrue(hoisted.isContextFree());
    assertFalse(hoisted.isMultiCondition());
    assertTrue(registered(o, "copd1").isMultiCondition());
    assertFalse(registered(o, "ipd1").isContextFree());
    assertFalse(registered(o, "wp1").isContextFree());
    // getInputs and getOutputs take an optional element; absent is passed throughout.
    assertEquals(Arrays.asList("wpp1"), ids(registered(o, "wp1").getInputs(Optional.<Element>absent())));
    assertEquals(Arrays.asList("spp1"), ids(registered(o, "ae1").getOutputs(Optional.<Element>absent())));
    assertEquals(Arrays.asList("le1"), ids(registered(o, "je1").getOutgoingTeleportTargets()));
    assertTrue(registered(o, "op1p").hasOutgoingImplicitFlow());
    try {
      // isHistory is not supported for p1's detailer and throws rather than returning false.
      registered(o, "p1").isHistory();
      fail();
    } catch (UnsupportedOperationException expected) {
    }
    try {
      // le1's detailer does not support inputs at all.
      registered(o, "le1").getInputs(Optional.<Element>absent());
      fail();
    } catch (UnsupportedOperationException expected) {
    }
    // plug-in components and events
    assertFalse(Detailers.isRegisteredParameterHolderType("List"));
    try {
      // vc1 is not a registered parameter holder, so the registered factory refuses it.
      Detailers.createForRegisteredParameterHolder(o.getById("vc1"), o);
      fail();
    } catch (IllegalArgumentException expected) {
    }
    try {
      // The PageDetailer constructor checks the element it is given and rejects a1.
      new PageDetailer(o.getById("a1"), o);
      fail();
    } catch (IllegalArgumentException expected) {
    }
    // The plugin component's input and bundle key both start with the component id.
    AbstractDetailer list = Detailers.createForPluginIFComponent(o.getById("vc1"), o);
    assertEquals(Arrays.asList("vc1.key"), ids(list.getInputs(Optional.<Element>absent())));
    assertEquals(ImmutableMap.of("vc1.title", "Customers"), list.getBundle());
    assertFalse(list.isHistory());
    assertTrue(Detailers.createForPluginIFComponent(o.getById("vc3"), o).isHistory());
    assertEquals(Arrays.asList("spd1"), ids(Detailers.createForPluginIFComponent(o.getById("op2"), o)
        .getOutgoingTeleportTargets()));
    // Plugin events are built from the mobile sample.
    AbstractDetailer shake = Detailers.createForPluginEvents(m.getById("e2"), m);
    assertEquals(Arrays.asList("e2.strength"), ids(shake.getOutputs(Optional.<Element>absent())));
    // These event detailers give outputs but no inputs.
    assertFalse(shake.areInputsSupported());

    // new web: the action events' outputs (their realm is the WebView's)
    Explorer n = InteractionModels.newWeb();
    // In the new web sample ae1 still gives spp1 as its output.
    assertEquals(Arrays.asList("spp1"), ids(registered(n, "ae1").getOutputs(Optional.<Element>absent())));
    assertEquals(Arrays.asList("e1.strength"),
        ids(Detailers.createForPluginEvents(n.getById("e1"), n).getOutputs(Optional.<Element>absent())));
  }
}
