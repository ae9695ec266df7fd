/*
 * Tests the basic use of a Context: building it through TestModels, narrowing its explorer to a
 * project kind, and evaluating Groovy scripts and templates against the explorer's methods. It
 * also checks that element subscripts work however Groovy's meta classes were first set up, and
 * that helpers and helper templates share one binding with the scripts run later.
 */
package com.cyderex.model.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.codehaus.groovy.runtime.InvokerHelper;
import org.dom4j.Element;
import org.junit.Test;

import com.google.common.collect.ImmutableMap;
import com.cyderex.model.ApplicationType;
import com.cyderex.model.ProjectType;
import com.cyderex.model.query.webold.OldWebExplorer;

import groovy.lang.GroovySystem;

/**
 * Build a context, get and narrow its explorer, evaluate scripts and templates.
 */
public class ContextTest {

  @Test
  public void buildContext() {
    Context context = TestModels.builder(ProjectType.WEBPROJECT, "oldweb/project.xml").build();
    assertEquals(ApplicationType.WEB, context.getApplicationType());
  }

  @Test
  public void getAndNarrowExplorer() {
    Explorer explorer = TestModels.explorer(ProjectType.WEBPROJECT, "oldweb/project.xml");
    // An old web explorer returns itself from both asOldWeb and asWeb, but narrowing it to mobile
    // throws IllegalStateException.
    assertTrue(explorer instanceof OldWebExplorer);
    assertSame(explorer, explorer.asOldWeb());
    assertSame(explorer, explorer.asWeb());
    try {
      explorer.asMobile();
      fail();
    } catch (IllegalStateException expected) {
    }
    Explorer mobile = TestModels.explorer(ProjectType.MOBILE, "mobile/project.xml");
    assertSame(mobile, mobile.asMobile());
  }

  @Test
  public void evaluateScriptsAndTemplates() throws Exception {
    Explorer explorer = TestModels.explorer(ProjectType.WEBPROJECT, "oldweb/project.xml");
    // Entries of the map become script variables, here id.
    assertEquals("Customer list", explorer.evaluateScript("getById(id).attributeValue('name')",
        ImmutableMap.of("id", "vc1")));
    // For an unknown id, getByIdOptional gives null to the script.
    assertNull(explorer.evaluateScript("getByIdOptional('nothing')", ImmutableMap.<String, Object>of()));
    File template = File.createTempFile("page", ".template");
    template.deleteOnExit();
    // In the template the <% %> block defines page, each ${} is printed, and getByIdOptional on an
    // unknown id prints as null.
    com.google.common.io.Files.write("<% def page = getById(pageId) %>${page.attributeValue('name')}"
        + " ${toValidClassName(page.attributeValue('name'))} ${getByIdOptional('unknown')}",
        template, java.nio.charset.Charset.defaultCharset());
    assertEquals("Customers Customers null",
        explorer.evaluateTemplate(template, ImmutableMap.of("pageId", "page1")).getText());
    // In scripts, wr.project is the project's root element.
    assertEquals("Acme Store", explorer.evaluateScript("wr.project.attributeValue('name')",
        ImmutableMap.<String, Object>of()));
  }

  @Test
  public void elementSubscriptWhateverGroovyMetFirst() throws Exception {
    Context context = TestModels.builder(ProjectType.WEBPROJECT, "oldweb/project.xml").build();
    // As in a new JVM: Groovy meets a model element before the context runs its first script.
    GroovySystem.getMetaClassRegistry().removeMetaClass(Element.class);
    GroovySystem.getMetaClassRegistry().removeMetaClass(context.getProject().getClass());
    InvokerHelper.invokeMethod(context.getProject(), "attributeValue", "name");
    // The subscript still goes through ElementExtension: 'name' reads Acme Store and the missing
    // 'none' reads as an empty string.
    assertEquals("Acme Store|", context.getExplorer().evaluateScript("wr.project['name'] + '|' + wr.project['none']",
        ImmutableMap.<String, Object>of()));
  }

  @Test
  public void helpersAndHelperTemplatesShareTheBinding() throws Exception {
    File helperTemplate = File.createTempFile("helper", ".template");
    helperTemplate.deleteOnExit();
    // shout is assigned without def, so it goes into the binding as a closure that reads greeting
    // when it is called.
    com.google.common.io.Files.write("<% shout = { greeting + it.toUpperCase() } %>", helperTemplate,
        java.nio.charset.Charset.defaultCharset());
    Context context = TestModels.builder(ProjectType.WEBPROJECT, "oldweb/project.xml")
        .addHelper(new Helper() {
          // The helper puts greeting into the same binding, where shout finds it.
          public void initializeBinding(groovy.lang.Binding binding, Context context) {
            binding.setVariable("greeting", "hi ");
          }
        }).addHelperTemplate(helperTemplate).build();
    // A runner made with a tag provider that overrides nothing still sees both the helper's
    // variable and the template's closure.
    assertEquals("hi BOB", context.createGroovyRunner(new com.cyderex.commons.transform.groovy.IGroovyTagProvider() {
    }).evaluateScript("shout(name)", ImmutableMap.of("name", "bob")));
    // The explorer's own scripts see the helper's variable too.
    assertEquals("hi ", context.getExplorer().evaluateScript("greeting", ImmutableMap.<String, Object>of()));
    // parseXMLString returns a document node that can be queried with XPath.
    assertEquals("p", context.getExplorer().parseXMLString("<Form><Property name='p'/></Form>")
        .selectSingleNode("/Form/Property/@name").getText());
  }
}
