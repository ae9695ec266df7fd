/*
 * Tests the interaction model view on the old-web, new-web and mobile models from
 * InteractionModels: flows that enter and leave elements, teleports and implicit flows, input and
 * output parameters, parameter bindings, panel contents and forms, security, action definitions
 * and localisation bundles. Results are flattened to id lists with ids, or to text with describe,
 * so each expected string fixes both the contents and the order. Parameter bindings are compared
 * through the toString form of the ParameterBindingInfo list. The try/fail/catch blocks show which
 * element kinds make a method throw IllegalArgumentException.
 */
package com.cyderex.model.query;

import static com.cyderex.model.query.TestModels.ids;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;
import org.junit.Test;

import com.cyderex.model.FlowType;
import com.cyderex.model.InaccessiblePolicy;
import com.cyderex.model.ProjectType;
import com.cyderex.model.TargetSessionParameter;
import com.cyderex.model.query.ParameterBindingInfo.SourceType;
import com.cyderex.model.query.ParameterBindingInfo.TargetType;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;

/**
 * The interaction model explorer (`e.intModel()`) on old web, new web and mobile.
 */
public class InteractionModelExplorerTest {

  /**
   * Builds an expected id list from its arguments.
   */
  private static List<String> list(String... ids) {
    return Arrays.asList(ids);
  }

  @Test
  public void enterAndExitFlows() throws Exception {
    Explorer o = InteractionModels.oldWeb();
    AbstractInteractionModelExplorer<?> im = o.intModel();
    // a panel: flows reaching its components and sub-pages from outside, then its own
    assertEquals(list("f5", "f23", "f7"), ids(im.getEnteringFlows(o.getById("p1"))));
    // Filtering by FlowType.NAVIGATION drops f7, so f7 has another flow type.
    assertEquals(list("f5", "f23"), ids(im.getEnteringFlows(o.getById("p1"), FlowType.NAVIGATION)));
    assertEquals(list("f20", "f21", "f2", "f3"), ids(im.getExitingFlows(o.getById("p1"))));
    // a module is entered through its input ports, an action left through its events
    assertEquals(list("f13"), ids(im.getEnteringFlows(o.getById("m1"))));
    assertEquals(list("f6"), ids(im.getEnteringFlows(o.getById("act1"))));
    assertEquals(list("f12"), ids(im.getExitingFlows(o.getById("act1"))));
    assertEquals(list("f9", "f1"), ids(im.getExitingFlows(o.getById("vc1"))));
    // teleports: a success flow source without its success flow, a jump back to a landing event
    assertEquals(list("spd1"), ids(im.getOutgoingTeleportTargets(o.getById("op2"))));
    assertEquals(list("le1"), ids(im.getOutgoingTeleportTargets(o.getById("je1"))));
    assertEquals(list("je1"), ids(im.getIncomingTeleportSources(o.getById("le1"))));
    // An element with no teleport targets gives an empty list rather than null.
    assertTrue(ids(im.getOutgoingTeleportTargets(o.getById("ipd1"))).isEmpty());
    // implicit flows: an action event or an output port with no flow
    assertTrue(im.hasOutgoingImplicitFlow(o.getById("ae1")));
    assertFalse(im.hasOutgoingImplicitFlow(o.getById("ae2")));
    assertTrue(im.hasExitingImplicitFlow(o.getById("act1")));
    // Containers report implicit exits too: both act1 and the module m1 do, while the landing
    // event le1 does not.
    assertTrue(im.hasExitingImplicitFlow(o.getById("m1")));
    assertFalse(im.hasExitingImplicitFlow(o.getById("le1")));

    Explorer n = InteractionModels.newWeb();
    // New web follows the same entering and exiting rules for pages.
    assertEquals(list("f2", "f3", "f6"), ids(n.intModel().getEnteringFlows(n.getById("p2"))));
    assertEquals(list("f1", "f5"), ids(n.intModel().getExitingFlows(n.getById("p1"))));
    assertEquals(list("spd1"), ids(n.intModel().getOutgoingTeleportTargets(n.getById("ipd1"))));
    assertTrue(n.intModel().hasExitingImplicitFlow(n.getById("act1")));

    Explorer m = InteractionModels.mobile();
    // A mobile screen's entering and exiting flows follow the same rules.
    assertEquals(list("f3"), ids(m.intModel().getEnteringFlows(m.getById("scr1"))));
    assertEquals(list("f2"), ids(m.intModel().getExitingFlows(m.getById("scr1"))));
    assertEquals(list("f4"), ids(m.intModel().getExitingFlows(m.getById("act1"))));
    assertTrue(m.intModel().hasOutgoingImplicitFlow(m.getById("ae2")));
  }

  /**
   * Prints each parameter as name:type:label, adds '!' when a hideFigure attribute is present, and
   * separates parameters with spaces; trim drops the last space. StringBuilder.append prints a
   * missing attribute as null, as in lp1:null:key.
   */
  private static String describe(List<Element> parameters) {
    StringBuilder result = new StringBuilder();
    for (Element parameter : parameters) {
      result.append(parameter.attributeValue("name")).append(':')
          .append(parameter.attributeValue("type")).append(':')
          .append(parameter.attributeValue("label"))
          .append(parameter.attributeValue("hideFigure") != null ? "!" : "").append(' ');
    }
    return result.toString().trim();
  }

  @Test
  public void inputAndOutputParameters() throws Exception {
    Explorer o = InteractionModels.oldWeb();
    AbstractInteractionModelExplorer<?> im = o.intModel();
    // plug-in component types: Logic/Input.template and Output.template, with the binding flow
    assertEquals("vc1.key:cls1.att1:Key", describe(im.getInputParameters(o.getById("vc1"))));
    assertEquals("att1:cls1.att1:Selected key", describe(im.getOutputParameters(o.getById("e1"))));
    Element vc3 = o.getById("vc3");
    // The input q of vc3 has a combined type, string|text.
    assertEquals("vc3.q:string|text:Query", describe(im.getInputParameters(vc3)));
    // With flow f18 given, the same parameter's label comes out as f18 instead of Query.
    assertEquals("vc3.q:string|text:f18", describe(im.getInputParameters(vc3, o.getById("f18"))));
    // Each parameter element has a parent that carries acceptNull, so the holder's settings are
    // read through getParent.
    assertEquals("true", im.getInputParameters(vc3).get(0).getParent().attributeValue("acceptNull"));
    // built-in holders
    assertEquals("act1.ipp1::key", describe(im.getInputParameters(o.getById("act1"))));
    assertEquals("spp1::result", describe(im.getOutputParameters(o.getById("ae1"))));
    assertEquals("m1.cpp1::key", describe(im.getInputParameters(o.getById("ip1"))));
    assertEquals("cpp2::a cpp3::b", describe(im.getOutputParameters(o.getById("op1p"))));
    // The inputs of je1 are the landing parameter lp1 followed by a target parameter named after
    // je1.
    assertEquals("lp1:null:key je1.target:null:Target", describe(im.getInputParameters(o.getById("je1"))));
    assertEquals("jp1:null:back", describe(im.getInputParameters(o.getById("je2"))));
    assertEquals("wcp1::key", describe(im.getOutputParameters(o.getById("wc1"))));
    // le1 does not support input parameters at all.
    assertFalse(im.supportsInputParameters(o.getById("le1")));
    // session parameters
    Element sce1 = o.getById("sce1");
    // Input names are the event id followed by the context parameter id, plus an attribute suffix
    // when there is one, as in sce1.cp1.att1.
    assertEquals("sce1.cp1.att1:cls1.att1.single|cls1.att1:customer.oid sce1.cp2:null:language"
        + " sce1.UserCtxParam:cls1.att1.single|cls1.att1:user.oid", describe(im.getInputParameters(sce1)));
    // The target session parameter drops the event prefix, giving cp1.att1, and is marked as
    // appending.
    TargetSessionParameter session = im.getInputTargetSessionParameter(sce1, "sce1.cp1.att1").get();
    assertEquals("cp1.att1", session.getName());
    assertTrue(session.isAppend());
    // The list of affected session parameters can repeat an entry: cp2 appears twice for sce1.
    assertEquals(list("cp2", "UserCtxParam", "cp2", "cp1.att1"), im.getAffectedSessionParameters(sce1));
    Element sce2 = o.getById("sce2");
    assertEquals(list("cp2"), im.getAffectedSessionParameters(sce2));
    assertEquals("true", im.getInputParameters(sce2).get(0).getParent().attributeValue("acceptNull"));
    // The output gc1.cp2 of gc1 reads session parameter cp2; the Optional here is Guava's.
    assertEquals(Optional.of("cp2"), im.getOutputSourceSessionParameter(o.getById("gc1"), "gc1.cp2"));
    // a SetContextEvent of an action definition (OML realm) has outputs and no session target
    Element sce3 = o.getById("sce3");
    // Output names replace the dot with an underscore, so cp1.att1 becomes cp1_att1.
    assertEquals("cp1_att1:null:customer.oid cp2:null:language", describe(im.getOutputParameters(sce3)));
    assertFalse(im.getInputTargetSessionParameter(sce3, "sce3.cp2").isPresent());

    // new web: the events of an action and the SetContextEvent sit in a WebView (IFML realm)
    Explorer n = InteractionModels.newWeb();
    assertEquals("spp1::closed", describe(n.intModel().getOutputParameters(n.getById("ae1"))));
    assertEquals("", describe(n.intModel().getOutputParameters(n.getById("ae2"))));
    assertEquals("e1.strength:float:Strength", describe(n.intModel().getOutputParameters(n.getById("e1"))));
    assertEquals("act1.ipp1::ticket", describe(n.intModel().getInputParameters(n.getById("act1"))));
    assertEquals("cp2", n.intModel().getInputTargetSessionParameter(n.getById("sce1"), "sce1.cp2").get().getName());
    // In new web, sce1 takes inputs but supports no outputs.
    assertFalse(n.intModel().supportsOutputParameters(n.getById("sce1")));

    // mobile: the login action's implied inputs, the error port's notification message
    Explorer m = InteractionModels.mobile();
    AbstractInteractionModelExplorer<?> mim = m.intModel();
    assertEquals("vc1.key:cls1.c_oid:Key", describe(mim.getInputParameters(m.getById("vc1"))));
    assertEquals("e2.strength:float:Strength", describe(mim.getOutputParameters(m.getById("e2"))));
    // The login action's two inputs take their types from different classes.
    assertEquals("act1.username:MUser.mUsername.single:Username act1.password:_User.password:Password",
        describe(mim.getInputParameters(m.getById("act1"))));
    // ipd1 outputs the same two parameters without the act1 prefix.
    assertEquals("username:MUser.mUsername.single:Username password:_User.password:Password",
        describe(mim.getOutputParameters(m.getById("ipd1"))));
    // The trailing '!' shows that notificationMessage has hideFigure set.
    assertEquals("epp1::reason notificationMessage:ErrorMessage:Notification Message!",
        describe(mim.getInputParameters(m.getById("epd1"))));
    assertEquals("epp1::reason", describe(mim.getOutputParameters(m.getById("ae2"))));
    // The mobile session parameter carries the attribute suffix c_oid.
    assertEquals(list("cp1.c_oid"), mim.getAffectedSessionParameters(m.getById("sce1")));
  }

  @Test
  public void parameterBindings() throws Exception {
    Explorer o = InteractionModels.oldWeb();
    AbstractInteractionModelExplorer<?> im = o.intModel();
    // Each binding prints as source -> target; a target bound to a session parameter adds
    // +SessionParam, and (append) when it appends. f3 carries one component output binding and one
    // constant binding.
    assertEquals("[CompOutput:e3.q -> Param:sce1.cp2+SessionParam:cp2(append), "
        + "Const:k -> Param:sce1.UserCtxParam+SessionParam:UserCtxParam(append)]",
        im.getParameterBindingInfos(o.getById("f3")).toString());
    assertEquals("[SessionParam:cp2 -> Param:sce1.cp2+SessionParam:cp2(append), "
        + "Binding:pb1 -> Param:sce1.cp1.att1+SessionParam:cp1.att1(append)]",
        im.getParameterBindingInfos(o.getById("f10")).toString());
    // The first binding of f10 reads session parameter cp2 through gc1 and also records the flow
    // f10 and its target sce1.
    ParameterBindingInfo session = im.getParameterBindingInfos(o.getById("f10")).iterator().next();
    assertEquals(SourceType.SESSION_PARAMETER, session.getSourceType());
    assertEquals("gc1", session.getSourceComponentId());
    assertEquals("f10", session.getFlowId());
    assertEquals("sce1", session.getFlowTargetId());
    // f14 binds a constant with no text to variable v1 and passes sce1.cp2 on as pb6.
    assertEquals("[Const: -> Var:v1, CompOutput:sce1.cp2 -> Passed:pb6]",
        im.getParameterBindingInfos(o.getById("f14")).toString());
    try {
      // f11 is rejected with IllegalArgumentException instead of giving an empty list.
      im.getParameterBindingInfos(o.getById("f11"));
      fail();
    } catch (IllegalArgumentException expected) {
    }
    // automatic coupling: each input bound to the first output of a matching type
    assertEquals(Collections.singletonList(ImmutableMap.of("source", "att1", "target", "vc2.key", "inputLabel", "Key",
        "outputLabel", "Selected key")), im.getAutomaticParameterBindings(o.getById("f1")));
    // Automatic couplings also appear in getParameterBindingInfos, as a component output from e1
    // bound to a component input.
    ParameterBindingInfo auto = im.getParameterBindingInfos(o.getById("f1")).iterator().next();
    assertEquals(SourceType.COMPONENT_OUTPUT, auto.getSourceType());
    assertEquals(TargetType.COMPONENT_INPUT, auto.getTargetType());
    assertEquals("e1", auto.getSourceComponentId());
    assertEquals("q", im.getAutomaticParameterBindings(o.getById("f17")).get(0).get("source"));
    // f18 gets no automatic binding, and neither does f2.
    assertTrue(im.getAutomaticParameterBindings(o.getById("f18")).isEmpty());
    assertEquals(Collections.emptyList(), im.getAutomaticParameterBindings(o.getById("f2")));

    Explorer n = InteractionModels.newWeb();
    // The source prints the event e1 followed by its output name e1.strength, giving
    // e1.e1.strength.
    assertEquals("[CompOutput:e1.e1.strength -> Param:act1.ipp1]",
        n.intModel().getParameterBindingInfos(n.getById("f1")).toString());
    // There is no (append) here, so this session target does not append.
    assertEquals("[Const:en -> Param:sce1.cp2+SessionParam:cp2]",
        n.intModel().getParameterBindingInfos(n.getById("f4")).toString());

    Explorer m = InteractionModels.mobile();
    assertEquals("[CompOutput:e1.att1 -> Param:vc2.key]",
        m.intModel().getParameterBindingInfos(m.getById("f1")).toString());
    // The mobile landing output lp1 feeds session parameter cp1.c_oid.
    assertEquals("[CompOutput:le1.lp1 -> Param:sce1.cp1.c_oid+SessionParam:cp1.c_oid]",
        m.intModel().getParameterBindingInfos(m.getById("f5")).toString());
  }

  @Test
  public void panelContentsAndForms() throws Exception {
    Explorer o = InteractionModels.oldWeb();
    AbstractInteractionModelExplorer<?> im = o.intModel();
    Element p1 = o.getById("p1");
    // getPanelComponents includes actions such as act2; getViewComponents leaves them out and
    // otherwise keeps the same order.
    assertEquals(list("vc1", "vc2", "vc3", "act2", "vc7", "vc5"), ids(im.getPanelComponents(p1)));
    assertEquals(list("vc1", "vc2", "vc3", "vc7", "vc5"), ids(im.getViewComponents(p1)));
    assertEquals(list("p1a", "p1b"), ids(im.getSubPanels(p1)));
    assertEquals(list("vc3", "vc7"), ids(im.getFormBasedViewComponents(p1)));
    assertTrue(im.isFormBased(o.getById("vc3")));
    // Components are matched by input parameter name: vc2.key finds vc2, and an unknown name gives
    // an empty list.
    assertEquals(list("vc2"), im.getInputParameterPanelComponents(p1, "vc2.key").stream()
        .map(e -> e.attributeValue("id")).collect(java.util.stream.Collectors.toList()));
    assertTrue(im.getInputParameterPanelComponents(p1, "nothing").isEmpty());
    // All flows of p1's tree come in a fixed order; the navigation subset keeps f1, f2, f19 and
    // f3.
    assertEquals(list("f1", "f9", "f2", "f19", "f18", "f20", "f21", "f3", "f17", "f24"),
        ids(im.getFlowsByTopPanel(p1)));
    assertEquals(list("f1", "f2", "f19", "f3"), ids(im.getNavigationFlowsByTopPanel(p1)));
    try {
      // p1a is not a top panel, so the call is rejected.
      im.getFlowsByTopPanel(o.getById("p1a"));
      fail();
    } catch (IllegalArgumentException expected) {
    }
    // form properties: FormBean.template (only modifiable fields), Form.template, none
    assertEquals(list("sf1"), im.getFormProperties(o.getById("vc3")));
    assertTrue(im.getFormProperties(o.getById("vc1")).isEmpty());
    // The same model built with the WebComponents plug-in resource gives vc3 the form properties
    // total and customer instead of sf1.
    Explorer sample = TestModels.builder(ProjectType.WEBPROJECT, "oldweb/project.xml")
        .addComponentsPlugin(TestModels.resource("plugins/WebComponents")).build().getExplorer();
    assertEquals(list("total", "customer"), sample.intModel().getFormProperties(sample.getById("vc3")));
    assertEquals("[vc3]", sample.evaluateScript("getFormBasedViewComponents(getById('page1'))"
        + "*.attributeValue('id').toString()", ImmutableMap.<String, Object>of()));

    Explorer n = InteractionModels.newWeb();
    assertEquals(list("vc1"), ids(n.intModel().getPanelComponents(n.getById("p1"))));
    // a page nested in a sub-page adds its components once
    assertEquals(list("vc2"), ids(n.intModel().getPanelComponents(n.getById("p2"))));
    Explorer m = InteractionModels.mobile();
    assertEquals(list("vc1", "vc2"), ids(m.intModel().getPanelComponents(m.getById("scr1"))));
    // The only sub-panel of scr1 is tb2.
    assertEquals(list("tb2"), ids(m.intModel().getSubPanels(m.getById("scr1"))));
  }

  @Test
  public void securityAndAccess() throws Exception {
    Explorer o = InteractionModels.oldWeb();
    AbstractInteractionModelExplorer<?> im = o.intModel();
    // The search for a secure element finds p1b for vc5 and nothing for vc1.
    assertEquals("p1b", im.getEffectiveSecureElement(o.getById("vc5")).get().attributeValue("id"));
    assertFalse(im.getEffectiveSecureElement(o.getById("vc1")).isPresent());
    // The effective protected element is vc2 for vc3 and p2 for vc6.
    assertEquals("vc2", im.getEffectiveProtectedElement(o.getById("vc3")).get().attributeValue("id"));
    assertEquals("p2", im.getEffectiveProtectedElement(o.getById("vc6")).get().attributeValue("id"));
    assertFalse(im.getEffectiveProtectedElement(o.getById("vc1")).isPresent());
    // access awareness: actions, port definitions, plug-in types declaring it, protected elements
    assertEquals("vc3", im.getClosestAccessAwareElement(o.getById("sf1")).get().attributeValue("id"));
    assertEquals("p2", im.getClosestAccessAwareElement(o.getById("vc6")).get().attributeValue("id"));
    assertEquals("act1", im.getClosestAccessAwareElement(o.getById("ae1")).get().attributeValue("id"));
    assertFalse(im.getClosestAccessAwareElement(o.getById("vc1")).isPresent());
    assertTrue(im.isAccessAware(o.getById("spd1")));
    assertTrue(im.isAccessAware(o.getById("op1")));
    assertFalse(im.isAccessAware(o.getById("vc1")));
    // inaccessible-link policy: followed through events, flows and chain collectors
    assertEquals(InaccessiblePolicy.SHOW, im.getInaccessibleEventPolicy(o.getById("e4")));
    assertEquals(InaccessiblePolicy.HIDE, im.getInaccessibleEventPolicy(o.getById("e1")));
    // e5's policy is the one parsed by forAttributeValue from the value always.
    assertEquals(InaccessiblePolicy.forAttributeValue("always"),
        im.getInaccessibleEventPolicy(o.getById("e5")));
    assertEquals(InaccessiblePolicy.HIDE, im.getInaccessibleEventPolicy(o.getById("wc1")));
    // The script lists every protected element of the project, here only p2.
    assertEquals("[p2]", o.evaluateScript("getAllProtectedElements()*.attributeValue('id').toString()",
        ImmutableMap.<String, Object>of()));

    Explorer n = InteractionModels.newWeb();
    assertEquals("act1", n.intModel().getClosestAccessAwareElement(n.getById("ae2")).get().attributeValue("id"));
    Explorer m = InteractionModels.mobile();
    // vc2 is listed as protected on mobile, yet the next check shows that it is not access aware.
    assertEquals(list("vc2"), ids(m.asMobile().mobileModel().getAllProtectedElements()));
    // a plug-in component is access aware by its type only, not by its own protected flag
    assertFalse(m.intModel().isAccessAware(m.getById("vc2")));
    assertEquals(InaccessiblePolicy.HIDE, m.intModel().getInaccessibleEventPolicy(m.getById("e3")));
  }

  @Test
  public void actionDefinitionsAndEntrances() throws Exception {
    Explorer o = InteractionModels.oldWeb();
    AbstractInteractionModelExplorer<?> im = o.intModel();
    Element ad1 = o.getById("ad1");
    // The default port definitions of ad1 are spd1 and then epd1.
    assertEquals(list("spd1", "epd1"), ids(im.getDefaultActionPortDefinitions(ad1)));
    // UserCtxParam counts as an implied key domain context parameter; cp1 does not, and neither
    // does cp2 in new web.
    assertTrue(im.isImpliedKeyDomainContextParameter(o.getById("UserCtxParam")));
    assertFalse(im.isImpliedKeyDomainContextParameter(o.getById("cp1")));
    assertTrue(im.supportsEntrance(o.getById("le1")));
    assertFalse(im.supportsEntrance(o.getById("vc1")));
    // act1 and p3 are entrances and p2 is not; vc1 does not support entrances, so asking about it
    // throws.
    assertTrue(im.isEntrance(o.getById("act1")));
    assertTrue(im.isEntrance(o.getById("p3")));
    assertFalse(im.isEntrance(o.getById("p2")));
    try {
      im.isEntrance(o.getById("vc1"));
      fail();
    } catch (IllegalArgumentException expected) {
    }

    Explorer n = InteractionModels.newWeb();
    assertFalse(n.intModel().isImpliedKeyDomainContextParameter(n.getById("cp2")));

    Explorer m = InteractionModels.mobile();
    // The script reaches the login action definition with a bare function call.
    assertEquals("adLogin", m.evaluateScript("getLoginActionDefinition().attributeValue('id')",
        ImmutableMap.<String, Object>of()));
    assertFalse(m.intModel().isEntrance(m.getById("scr1")));
  }

  @Test
  public void localisationBundles() throws Exception {
    Explorer o = InteractionModels.oldWeb();
    AbstractInteractionModelExplorer<?> im = o.intModel();
    // The bundle maps localisation keys to texts; p1 has none and gives an empty map.
    assertEquals(ImmutableMap.of("vc1.title", "Customers"), im.getBundle(o.getById("vc1")));
    assertEquals(Collections.emptyMap(), im.getBundle(o.getById("p1")));
    // Generic, validation and notification key sets belong to the project, and the old-web
    // notification set is empty.
    assertTrue(im.getGenericBundleKeys().contains("ajax.computingRequest"));
    assertTrue(im.getValidationBundleKeys().contains("DateValidation"));
    assertTrue(im.getNotificationsBundleKeys().isEmpty());
    // vc1's localized element is found at p1; for vc6 the Optional is absent.
    assertEquals("p1", im.getEffectiveLocalizedElement(o.getById("vc1")).get().attributeValue("id"));
    assertFalse(im.getEffectiveLocalizedElement(o.getById("vc6")).isPresent());

    Explorer m = InteractionModels.mobile();
    AbstractInteractionModelExplorer<?> mim = m.intModel();
    assertTrue(mim.getGenericBundleKeys().contains("event.Back"));
    assertTrue(mim.getValidationBundleKeys().contains("typeValidation.date"));
    Map<String, String> bundle = mim.getBundle(m.getById("vc1"));
    assertTrue(bundle.isEmpty());
    assertEquals("scr1", mim.getEffectiveLocalizedElement(m.getById("vc1")).get().attributeValue("id"));
    // Through a script, the result for scr2 comes back as null rather than an Optional.
    assertNull(m.evaluateScript("getEffectiveLocalizedElement(getById('scr2'))", ImmutableMap.<String, Object>of()));
  }
}
