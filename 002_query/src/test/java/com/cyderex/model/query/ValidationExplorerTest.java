/*
 * Checks ValidationExplorer on the old web sample with the WebComponents plugin and on the rules
 * sample with an extra plugin folder. Rules, input parameters, message bundles, mandatory flags
 * and submit and validation flows are asserted by element id through TestModels.ids, and several
 * answers are checked again through evaluateScript.
 */
package com.cyderex.model.query;

import static com.cyderex.model.query.TestModels.ids;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.dom4j.Element;
import org.junit.Test;

import com.google.common.collect.ImmutableMap;
import com.cyderex.model.ProjectType;

/**
 * Validation rules, submit and validation flows of a form.
 */
public class ValidationExplorerTest {

  /**
   * JUnit creates a new test instance for each test method, so this model is read and indexed once
   * per test.
   */
  private final Explorer e = TestModels.builder(ProjectType.WEBPROJECT, "oldweb/project.xml")
      .addComponentsPlugin(TestModels.resource("plugins/WebComponents")).build().getExplorer();

  @Test
  public void validationRulesInputsAndMessages() throws Exception {
    ValidationExplorer validation = e.validation();
    Element form = e.getById("vc3");
    // vc3 has one rule, vr1, whose input parameter names start with the rule id.
    assertEquals(Arrays.asList("vr1"), ids(validation.getValidationRules(form)));
    assertEquals("vr1.enabled", validation.getValidationInputParameters(form).get(0).attributeValue("name"));
    assertEquals(ImmutableMap.of("totalMandatory", "Total is required"), validation.getValidationBundle(form));
    assertTrue(validation.hasValidation(form));
    assertTrue(validation.isMandatoryField(e.getById("fld1")));
    assertFalse(validation.isMandatoryField(e.getById("fld2")));
    // vc1 has no rules, and hasValidation is false for it.
    assertEquals(Collections.emptyList(), ids(validation.getValidationRules(e.getById("vc1"))));
    assertFalse(validation.hasValidation(e.getById("vc1")));
    // The script joins the parameter count of vr1 and fld1's mandatory flag into one string.
    assertEquals("1 true", e.evaluateScript("getValidationRuleInputParameters(getById('vr1')).size() + ' '"
        + " + isMandatoryField(getById('fld1'))", ImmutableMap.<String, Object>of()));
  }

  @Test
  public void submitAndValidationFlows() throws Exception {
    ValidationExplorer validation = e.validation();
    Element field = e.getById("fld1");
    // fld1's submit flows and default validation flows, and vc3's validation flows, all come to
    // fl2.
    assertEquals(Arrays.asList("fl2"), ids(validation.getLogicSubmitFlows(field)));
    assertEquals(Arrays.asList("fl2"), ids(validation.getDefaultValidationFlows(field)));
    assertEquals(Arrays.asList("fl2"), ids(validation.getValidationFlows(e.getById("vc3"))));
    // Script results are arrays of elements that can be indexed and read by attribute.
    assertEquals("fl2 fl2", e.evaluateScript("getLogicSubmitFlows(getById('fld2'))[0].attributeValue('id') + ' '"
        + " + getDefaultValidationFlows(getById('vc3'))[0].attributeValue('id')", ImmutableMap.<String, Object>of()));
  }

  @Test
  public void flowsThroughDataFlowsAndValidationLinks() {
    Explorer rules = TestModels.builder(ProjectType.WEBPROJECT, "rules/project.xml")
        .addComponentsPlugin(TestModels.resource("plugins/WebComponents"))
        .addComponentsPlugin(TestModels.resource("rules/plugins")).build().getExplorer();
    ValidationExplorer validation = rules.validation();
    Element form = rules.getById("f1");
    // In the rules model the sets narrow: four submit flows, n1 alone as default validation flow,
    // and n1 and n2 as validation flows.
    assertEquals(Arrays.asList("n1", "n2", "n3", "n4"), ids(validation.getLogicSubmitFlows(form)));
    assertEquals(Arrays.asList("n1"), ids(validation.getDefaultValidationFlows(form)));
    assertEquals(Arrays.asList("n1", "n2"), ids(validation.getValidationFlows(form)));
    assertTrue(validation.isMandatoryField(rules.getById("fa")));
    assertFalse(validation.isMandatoryField(rules.getById("fb")));
    // f1 has a message bundle but no input parameters, so the two do not depend on each other.
    assertEquals(Collections.emptyList(), validation.getValidationInputParameters(form));
    assertEquals(ImmutableMap.of("atLeastOne", "Pick one"), validation.getValidationBundle(form));
  }
}
