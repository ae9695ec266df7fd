/*
 * Builds one explorer over the rules project with two components plugin directories added, then
 * checks the type registries it exposes for interaction-flow components, view components,
 * operations, events and validation rules. Definitions come back as elements whose attributes are
 * read directly, and directories come back as canonical files under the plugin folder. Component
 * expansion is tried both through the Java API and from a script.
 */
package com.cyderex.model.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.dom4j.Element;
import org.junit.Test;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.cyderex.model.ProjectType;

/**
 * Interaction-flow component, event and validation-rule types.
 */
public class ComponentTypesExplorerTest {

  private final File web = TestModels.resource("plugins/WebComponents");
  private final File rules = TestModels.resource("rules/plugins");
  /**
   * JUnit makes a fresh instance for each test method, so each test gets its own explorer over the
   * same project.
   */
  private final Explorer e = TestModels.builder(ProjectType.WEBPROJECT, "rules/project.xml")
      .addComponentsPlugin(web).addComponentsPlugin(rules).build().getExplorer();

  @Test
  public void interactionFlowComponentTypesAndScripts() throws Exception {
    // Chart is in both the view component and operation sets; its definition's type attribute
    // reads "content | operation".
    assertEquals(ImmutableSet.of("Create", "Details", "Form", "List", "Modify", "Chart"), e.ifComponentTypes().getDefined());
    assertEquals(ImmutableSet.of("Details", "Form", "List", "Chart"), e.viewComponentTypes().getDefined());
    assertEquals(ImmutableSet.of("Create", "Modify", "Chart"), e.operationTypes().getDefined());
    // getDirectory returns a canonical file, so the expected path is made canonical too.
    assertEquals(new File(web, "Components/Form").getCanonicalFile(), e.viewComponentTypes().getDirectory("Form"));
    assertEquals("content | operation", e.operationTypes().getDefinition("Chart").attributeValue("type"));
    assertTrue(e.operationTypes().isAccessAware("Create"));
    assertTrue(e.viewComponentTypes().isFormBased("Form"));
    assertTrue(e.viewComponentTypes().hasLayout("Chart"));
    Element chart = e.getById("c1");
    // Expanding c1 writes an expanded attribute onto the element itself, so the change shows on
    // the same Element object.
    e.intModel().expandComponent(chart);
    assertEquals("c1 expanded", chart.attributeValue("expanded"));
    // From a script, expanding the flow f1 leaves it without an expanded attribute, and expanding
    // op1 throws nothing.
    e.evaluateScript("expandComponent(getById('f1')); expandComponent(getById('op1'))", ImmutableMap.<String, Object>of());
    assertNull(e.getById("f1").attributeValue("expanded"));
  }

  @Test
  public void eventAndValidationRuleTypes() throws Exception {
    assertEquals(ImmutableSet.of("ShakeEvent", "SwipeEvent"), e.eventTypes().getDefined());
    assertEquals("Swipe", e.eventTypes().getDefinition("SwipeEvent").attributeValue("label"));
    assertEquals(new File(web, "Events/ShakeEvent").getCanonicalFile(), e.eventTypes().getDirectory("ShakeEvent"));
    assertEquals(ImmutableSet.of("MandatoryValidationRule", "CheckedFieldItemsValidationRule"),
        e.validationRuleTypes().getDefined());
    assertEquals("Checked items", e.validationRuleTypes().getDefinition("CheckedFieldItemsValidationRule").attributeValue("label"));
    // An unknown event type makes getDirectory throw IllegalArgumentException whose message quotes
    // the type name.
    try {
      e.eventTypes().getDirectory("OnSubmitEvent");
      fail();
    } catch (IllegalArgumentException expected) {
      assertEquals("Unknown event type 'OnSubmitEvent'", expected.getMessage());
    }
  }
}
