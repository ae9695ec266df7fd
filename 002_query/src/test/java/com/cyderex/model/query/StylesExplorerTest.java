/*
 * Checks the style lookups of an Explorer built over the styled web model with four style plugins:
 * Acme and BUILTIN from TestStylingProfile.builder, Mini and Broken added here, and Acme as the
 * profile's default style. Each test builds a fresh explorer through explorer() and reads its
 * StylesExplorer. Layout paths, layout parameters, template files, parameter declarations and
 * custom locations are asserted against the style folders in the test resources, and several
 * script functions run through evaluateScript are checked to give the same answers. The resource
 * tests feed the available resources into a ResourceRegistry to check requirement order, version
 * ranges and failures.
 */
package com.cyderex.model.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;
import org.junit.Test;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.cyderex.model.ProjectType;
import com.cyderex.model.layout.LayoutType;
import com.cyderex.model.layout.StylePageType;
import com.cyderex.model.query.layout.LocationInfo;
import com.cyderex.model.query.layout.resources.Reference;
import com.cyderex.model.query.layout.resources.Resource;
import com.cyderex.model.query.layout.resources.ResourceException;
import com.cyderex.model.query.layout.resources.ResourceRegistry;

/**
 * Style plugins, their layout templates and their resources.
 */
public class StylesExplorerTest {

  /**
   * Relative to the test resources root; the explorer's project folder is this file's parent
   * folder, and the same file serves below as a path that lies in none of the style folders.
   */
  private static final String MODEL = "styled/web/project.xml";

  /**
   * Builds a new explorer on each call, so no test sees state left by another. Broken is given the
   * folder that holds Mini rather than a style folder of its own, and
   * componentPartDefaultsAndBadStyles expects reading it to fail.
   */
  private static Explorer explorer() {
    return TestStylingProfile.builder(ProjectType.WEBPROJECT, MODEL)
        .addStylePlugin("Mini", TestModels.resource("styled/styles/Mini"))
        .addStylePlugin("Broken", TestModels.resource("styled/styles")).build().getExplorer();
  }

  @Test
  public void readStyleConfiguration() throws Exception {
    Explorer e = explorer();
    StylesExplorer styles = e.styles();
    // All four plugin names, the two from TestStylingProfile.builder and the two added in
    // explorer().
    assertEquals(ImmutableSet.of("Acme", "BUILTIN", "Mini", "Broken"), styles.getConfigured());
    // getDirectory must equal the canonical form of the folder, not the path as it was passed in.
    File acme = TestModels.resource("styles/Acme").getCanonicalFile();
    assertEquals(acme, styles.getDirectory("Acme"));
    assertEquals("Layout", styles.getConfiguration("Acme").getName());
    assertEquals("Default", styles.getNonComponentLayoutPath("Acme", LayoutType.PAGE));
    // For BUILTIN the page layout path comes back as the empty string, not null and not an
    // exception.
    assertEquals("", styles.getNonComponentLayoutPath("BUILTIN", LayoutType.PAGE));
    assertEquals("Table", styles.getComponentLayoutPath("Acme", LayoutType.COMPONENT, "List"));
    // Attribute layouts are chosen per component type: List gets Plain while Form gets Default.
    assertEquals("Plain", styles.getComponentPartLayoutPath("Acme", LayoutType.ATTRIBUTE, "List"));
    assertEquals("Default", styles.getComponentPartLayoutPath("Acme", LayoutType.ATTRIBUTE, "Form"));
    assertEquals(ImmutableMap.of("columns", "12"),
        styles.getNonComponentLayoutParameters("Acme", LayoutType.GRID));
    assertEquals(ImmutableMap.of("striped", "true"),
        styles.getComponentLayoutParameters("Acme", LayoutType.COMPONENT, "List"));
    assertEquals("Error", styles.getStylePage("Acme", StylePageType.ERROR));
    // The output directory is optional: Acme gives one, BUILTIN gives absent, which the script
    // function getStyleOutputDirectoryPath turns into null.
    assertEquals(Optional.of("acme-theme"), styles.getOutputDirectoryPath("Acme"));
    assertEquals(Optional.absent(), styles.getOutputDirectoryPath("BUILTIN"));
    // A file under a style folder maps back to that style; the model file, outside all four style
    // folders, maps to absent.
    File template = new File(acme, "Components/List/Table.comp.template");
    assertEquals(Optional.of("Acme"), styles.getFileStyle(template));
    assertEquals(Optional.absent(), styles.getFileStyle(TestModels.resource(MODEL)));
    // The script sees the same lookups under its own names, getStyleDirectory and
    // getLayoutFileStyle, and returns the plain style name.
    assertEquals("Acme", e.evaluateScript("getLayoutFileStyle(new File(getStyleDirectory('Acme'), 'x.page.template'))",
        ImmutableMap.<String, Object>of()));
    assertEquals(null, e.evaluateScript("getStyleOutputDirectoryPath('BUILTIN')",
        ImmutableMap.<String, Object>of()));
  }

  // Component part parameters fall back to the style-wide ones only where the component
  // configuration has neither parameters nor a layout of its own; unknown and unreadable styles.
  @Test
  public void componentPartDefaultsAndBadStyles() {
    StylesExplorer styles = explorer().styles();
    Map<String, String> styleWide = ImmutableMap.of("showLabel", "false");
    assertEquals(styleWide, styles.getComponentPartLayoutParameters("Mini", LayoutType.ATTRIBUTE, "List"));
    assertEquals(styleWide, styles.getComponentPartLayoutParameters("Mini", LayoutType.ATTRIBUTE, "Details"));
    // Form gets an empty map rather than the style-wide parameters.
    assertEquals(ImmutableMap.of(),
        styles.getComponentPartLayoutParameters("Mini", LayoutType.ATTRIBUTE, "Form"));
    // A layout path may name another style: Mini's Form attribute layout lives in Acme.
    assertEquals("Acme/Plain", styles.getComponentPartLayoutPath("Mini", LayoutType.ATTRIBUTE, "Form"));
    assertEquals("Default", styles.getComponentPartLayoutPath("Mini", LayoutType.ATTRIBUTE, "List"));
    // Mini's List component layout path is empty even though its List attribute layout is Default.
    assertEquals("", styles.getComponentLayoutPath("Mini", LayoutType.COMPONENT, "List"));
    // An unknown style name is rejected with IllegalArgumentException.
    try {
      styles.getConfiguration("Nothing");
      fail();
    } catch (IllegalArgumentException expected) {
    }
    try {
      // Reading Broken fails with a RuntimeException whose message quotes the style name in single
      // quotes.
      styles.getNonComponentLayoutPath("Broken", LayoutType.PAGE);
      fail();
    } catch (RuntimeException expected) {
      assertTrue(expected.getMessage().contains("'Broken'"));
    }
  }

  @Test
  public void findLayoutTemplatesAndTheirDeclarations() throws Exception {
    Explorer e = explorer();
    StylesExplorer styles = e.styles();
    File acme = styles.getDirectory("Acme");
    // getLayoutFile turns a Style/Name path into a file in that style's folder: a page layout is
    // Name.page.template at the top level, a component layout sits under Components/<type>/ with
    // the .comp.template suffix.
    assertEquals(new File(acme, "Default.page.template"), styles.getLayoutFile("Acme/Default", LayoutType.PAGE));
    assertEquals(new File(acme, "Components/List/Table.comp.template"),
        styles.getLayoutFile("Acme/Table", LayoutType.COMPONENT, "List"));
    // A raw suffix string can be passed in place of a LayoutType.
    assertEquals(new File(acme, "Default.mail.template"), styles.getLayoutFile("Acme/Default", ".mail.template"));
    // Style pages have their own suffixes, here .error.page for ERROR.
    assertEquals(new File(acme, "Error.error.page"), styles.getStylePageFile("Acme/Error", StylePageType.ERROR));
    // From a script the LayoutType constant is named by its full class name; the result is the
    // same File as from Java.
    assertEquals(new File(acme, "Boxed.cell.template"), e.evaluateScript(
        "getLayoutFile('Acme/Boxed', com.cyderex.model.layout.LayoutType.CELL)", ImmutableMap.<String, Object>of()));

    // Keyed by parameter name; each value maps property names such as label, type, values and
    // default to strings.
    Map<String, Map<String, String>> declarations =
        styles.getLayoutParameterDeclarations("Acme/Table", LayoutType.COMPONENT, "List");
    assertEquals(ImmutableSet.of("striped", "pageSize"), declarations.keySet());
    // values is present with an empty string rather than left out of the map.
    assertEquals(ImmutableMap.of("label", "Page size", "type", "integer", "values", "", "default", "20"),
        declarations.get("pageSize"));
    // With a null component type the attribute layout Acme/Default is read; its showLabel values
    // are the string true|false.
    assertEquals("true|false", styles.getLayoutParameterDeclarations("Acme/Default", LayoutType.ATTRIBUTE, null)
        .get("showLabel").get("values"));
    // A component layout asked for with a null component type gives an empty map, while
    // getLayoutFile in layoutFileRules throws for the same case.
    assertEquals(ImmutableMap.of(), styles.getLayoutParameterDeclarations("Acme/Table", LayoutType.COMPONENT, null));

    // Each LocationInfo holds a name, a boolean flag and an optional IdePosition; the list is
    // compared in order.
    List<LocationInfo> locations = styles.getCustomLocations(new File(acme, "Default.page.template"));
    assertEquals(ImmutableList.of(
        new LocationInfo("header", false, Optional.of(LocationInfo.IdePosition.TOP)),
        new LocationInfo("scripts", true, Optional.<LocationInfo.IdePosition>absent())), locations);
    // layoutModel gives the same list for the model element page1 as reading the template file
    // directly.
    assertEquals(locations, e.layoutModel().getCustomLocations(e.getById("page1")));
  }

  // A component layout needs its component type; built-in suffixes are reserved.
  @Test
  public void layoutFileRules() {
    StylesExplorer styles = explorer().styles();
    try {
      // A COMPONENT layout without a component type fails.
      styles.getLayoutFile("Acme/Table", LayoutType.COMPONENT);
      fail();
    } catch (IllegalArgumentException expected) {
    }
    try {
      // A PAGE layout with a component type fails as well.
      styles.getLayoutFile("Acme/Default", LayoutType.PAGE, "List");
      fail();
    } catch (IllegalArgumentException expected) {
    }
    try {
      // A raw suffix that differs from the page suffix only in letter case is rejected too.
      styles.getLayoutFile("Acme/Default", ".Page.template");
      fail();
    } catch (IllegalArgumentException expected) {
    }
    try {
      // getStylePageFile rejects .login.page passed as a raw suffix.
      styles.getStylePageFile("Acme/Error", ".login.page");
      fail();
    } catch (IllegalArgumentException expected) {
    }
  }

  @Test
  public void orderRequiredResources() throws Exception {
    Explorer e = explorer();
    StylesExplorer styles = e.styles();
    // Acme requires two references; jquery:1.0-2.0 carries a version range after the colon,
    // acme-css has none.
    assertEquals(ImmutableSet.of(Reference.of("jquery:1.0-2.0"), Reference.of("acme-css")),
        styles.getRequiredResources("Acme"));
    Map<String, Resource> available = styles.getAvailableResources("Acme");
    // The available map also holds resources Acme declares but does not require, such as
    // acme-native and acme-head.
    assertEquals(ImmutableSet.of("jquery", "acme-css", "acme-native", "acme-head"), available.keySet());
    // Each resource records the style it was read from.
    assertEquals("Acme", available.get("jquery").getStyle());
    // getAvailableResourceLists keeps every declared version of a name, here 1.12.4 before 1.8.0,
    // while the map from getAvailableResources holds a single jquery.
    assertEquals("[jquery 1.12.4, jquery 1.8.0]", styles.getAvailableResourceLists("Acme").get("jquery").toString());
    // findRequiredResources resolves acme-css's own requirements against the given map, which
    // yields only jquery.
    assertEquals(ImmutableSet.of(available.get("jquery")), available.get("acme-css").findRequiredResources(available));

    ResourceRegistry registry = ResourceRegistry.create(new TestStylingProfile("Acme"));
    registry.addAll(Lists.newArrayList(Reference.of("acme-css")), available);
    // Only acme-css was added, yet jquery is pulled in and sorted ahead of it, so a requirement
    // comes before the resource that needs it.
    assertEquals("[jquery 1.12.4, acme-css]", resources(registry.getSortedEntries()).toString());

    // Mini's base is the default style Acme, whose declaration it reuses.
    Element head = styles.getAvailableResources("Mini").get("acme-head").getElement();
    // The resource keeps Mini as its style although its declaration comes from Acme.
    assertEquals("Mini", styles.getAvailableResources("Mini").get("acme-head").getStyle());
    // The reused declaration supplies url and TextContent, while the baseContentReused marker does
    // not appear on the resulting element; the raw configuration below still carries it.
    assertEquals("http://example.invalid/taglib", head.attributeValue("url"));
    assertTrue(head.elementText("TextContent").contains("taglib"));
    assertNull(head.attributeValue("baseContentReused"));
    assertEquals("true", styles.getConfiguration("Mini").element("Resources").element("Resource")
        .attributeValue("baseContentReused"));
    // Mini requires exactly one resource; the script returns the count as a number.
    assertEquals(1, e.evaluateScript("getRequiredResources('Mini').size()", ImmutableMap.<String, Object>of()));
  }

  // Version ranges, reselection among versions, unmet requirements and loops.
  @Test
  public void resourceVersionsAndErrors() throws Exception {
    Explorer e = explorer();
    StylesExplorer styles = e.styles();
    // Versions compare part by part as numbers: 1.12.4 lies in 1.10-2.0 because 12 is above 10,
    // while BUILTIN's jquery (1.8.0, as the registry shows below) falls below it since 8 is under
    // 10.
    Reference range = Reference.of("jquery:1.10-2.0");
    Map<String, Resource> acme = styles.getAvailableResources("Acme");
    Map<String, Resource> builtin = styles.getAvailableResources("BUILTIN");
    assertTrue(range.matches(acme.get("jquery")));
    assertFalse(range.matches(builtin.get("jquery")));
    // With only an upper bound, -1.12.4 does not match 1.12.4 itself; the bare version 1.12.4
    // does.
    assertFalse(Reference.of("jquery:-1.12.4").matches(acme.get("jquery")));
    assertTrue(Reference.of("jquery:1.12.4").matches(acme.get("jquery")));
    // A trailing dash gives a lower bound only, met by 1.12.4 and not by BUILTIN's version.
    assertTrue(Reference.of("jquery:1.10-").matches(acme.get("jquery")));
    assertFalse(Reference.of("jquery:1.10-").matches(builtin.get("jquery")));
    try {
      // A non-numeric version part is rejected when the reference is parsed, not when it is
      // matched.
      Reference.of("jquery:1.x");
      fail();
    } catch (IllegalArgumentException expected) {
    }

    ResourceRegistry registry = ResourceRegistry.create(new TestStylingProfile("Acme"));
    // The same plain reference is added against BUILTIN and then Acme, which leaves a single
    // jquery entry at 1.12.4.
    registry.add(Reference.of("jquery"), builtin);
    registry.add(Reference.of("jquery"), acme);
    assertEquals("[jquery 1.12.4]", resources(registry.getSortedEntries()).toString());
    // The -1.10 bound excludes 1.12.4, so the entry switches to BUILTIN's 1.8.0, which meets the
    // plain reference and the new bound.
    registry.add(Reference.of("jquery:-1.10"), builtin);
    assertEquals("[jquery 1.8.0]", resources(registry.getSortedEntries()).toString());
    // Three adds were made, but the entry keeps only two references; two of the three were equal
    // plain jquery references.
    assertEquals(2, registry.getSortedEntries().get(0).getReferences().size());
    try {
      // jquery:1.10 cannot be met together with the -1.10 bound already registered, and the add
      // throws ResourceException.
      registry.add(Reference.of("jquery:1.10"), acme);
      fail();
    } catch (ResourceException expected) {
    }
    try {
      // No jquery at 3.0 is available, so the requirement is unmet.
      registry.add(Reference.of("jquery:3.0"), acme);
      fail();
    } catch (ResourceException expected) {
    }
    try {
      // loop-a's requirements in Mini form a cycle, reported with a message that contains the word
      // loop.
      registry.add(Reference.of("loop-a"), styles.getAvailableResources("Mini"));
      fail();
    } catch (ResourceException expected) {
      assertTrue(expected.getMessage().contains("loop"));
    }
  }

  /**
   * Reduces registry entries to their resources in the same order, so the order can be compared
   * through toString.
   */
  private static List<Resource> resources(List<ResourceRegistry.Entry> entries) {
    List<Resource> result = Lists.newArrayList();
    for (ResourceRegistry.Entry entry : entries) {
      result.add(entry.getResource());
    }
    return result;
  }
}
