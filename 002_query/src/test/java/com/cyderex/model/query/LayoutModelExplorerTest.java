/*
 * Checks how the layout model explorer resolves effective layouts, layout files, layout managers
 * and visibility or disable conditions, and how it lists, identifies and expands the layout
 * elements of page1. The model is the styled old-web project, with the Mini style plugin and a Web
 * components plugin. Most tests build a fresh explorer and pick layout elements by their position
 * in document order under page1. Two tests change the model in memory before querying it: one
 * edits a conditional script and one sets layout manager type and parameters.
 */
package com.cyderex.model.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;

import org.dom4j.Element;
import org.junit.Test;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.cyderex.commons.dom4j.Elements;
import com.cyderex.model.ProjectType;
import com.cyderex.model.layout.ConditionType;
import com.cyderex.model.layout.LayoutManagerType;
import com.cyderex.model.layout.LayoutType;
import com.cyderex.model.layout.StylePageType;
import com.cyderex.model.query.layout.ConditionInfo;
import com.cyderex.model.query.layout.LayoutInfo;
import com.cyderex.model.query.layout.LayoutManagerInfo;

/**
 * Effective layouts, conditions, layout elements of a panel, available parts and
 * expansion, on a small old-web model with the Acme and BUILTIN styles.
 */
public class LayoutModelExplorerTest {

  private static Explorer explorer() {
    return TestStylingProfile.builder(ProjectType.WEBPROJECT, "styled/web/project.xml")
        .addStylePlugin("Mini", TestModels.resource("styled/styles/Mini"))
        .addComponentsPlugin(TestModels.resource("styled/plugins/Web")).build().getExplorer();
  }

  /** The layout elements of page1's grid, in document order: "Component", "Cell"... */
  private static List<Element> layout(Explorer e, String localName) {
    // Only descendants of page1 are collected, so an index such as get(1) means the second element
    // of that kind under page1, and the assertions depend on that order staying fixed in the test
    // model.
    List<Element> result = Lists.newArrayList();
    for (Element element : Elements.selectElements(e.getById("page1"), ".//layout:" + localName)) {
      result.add(element);
    }
    return result;
  }

  @Test
  public void findEffectiveLayouts() {
    Explorer e = explorer();
    AbstractLayoutModelExplorer<?> layouts = e.layoutModel();
    Element page = e.getById("page1");
    // The page's effective layout carries both a path and its parameters; the grid, cells,
    // component, attributes and field are then resolved the same way for their own layout type.
    LayoutInfo pageLayout = layouts.getLayout(page, LayoutType.PAGE);
    assertEquals("Acme/Default", pageLayout.getPath());
    assertEquals(ImmutableMap.of("title", "Shop"), pageLayout.getParameters());
    assertEquals(ImmutableMap.of("columns", "12"), layouts.getLayout(layout(e, "Grid").get(0), LayoutType.GRID).getParameters());
    // The two cells resolve to different layouts, so each cell's own setting matters and not just
    // one shared default.
    assertEquals("Acme/Boxed", layouts.getLayout(layout(e, "Cell").get(0), LayoutType.CELL).getPath());
    assertEquals("Acme/Simple", layouts.getLayout(layout(e, "Cell").get(1), LayoutType.CELL).getPath());
    Element list = layout(e, "Component").get(0);
    LayoutInfo listLayout = layouts.getLayout(list, LayoutType.COMPONENT);
    assertEquals("Acme/Table", listLayout.getPath());
    assertEquals("List", listLayout.getComponentType());
    assertEquals(ImmutableMap.of("striped", "true", "pageSize", "50"), listLayout.getParameters());
    // The same list element yields Acme/Table as its COMPONENT layout but Mini/Card as its FRAME
    // layout, so each layout type is resolved on its own and may come from a different style.
    assertEquals("Mini/Card", layouts.getLayout(list, LayoutType.FRAME).getPath());
    // The first two attributes share Acme/Date while the third falls to Acme/Plain.
    assertEquals("Acme/Date", layouts.getLayout(layout(e, "Attribute").get(0), LayoutType.ATTRIBUTE).getPath());
    assertEquals("Acme/Date", layouts.getLayout(layout(e, "Attribute").get(1), LayoutType.ATTRIBUTE).getPath());
    assertEquals("Acme/Plain", layouts.getLayout(layout(e, "Attribute").get(2), LayoutType.ATTRIBUTE).getPath());
    assertEquals(ImmutableMap.of("inline", "false"),
        layouts.getLayout(layout(e, "Field").get(0), LayoutType.FIELD).getParameters());
    assertEquals("Acme", layouts.getStyle(list));
    assertEquals("Acme/Error", layouts.getStylePage(list, StylePageType.ERROR));
    // The file reached from the page must equal what the styles explorer returns for the resolved
    // path "Acme/Error", so the file lookup first resolves the style page path and then delegates
    // to the styles explorer.
    assertEquals(e.styles().getStylePageFile("Acme/Error", StylePageType.ERROR),
        layouts.getStylePageFile(page, StylePageType.ERROR));
    assertEquals(e.styles().getLayoutFile("Acme/Boxed", LayoutType.CELL),
        layouts.getLayoutFile(layout(e, "Cell").get(0), LayoutType.CELL));

    LayoutManagerInfo manager = layouts.getLayoutManager(layout(e, "Grid").get(0));
    assertEquals(LayoutManagerType.GRID, manager.getType());
    // The manager's parameters hold "gutter" = "0" in addition to the "columns" = "12" that the
    // grid layout itself carries.
    assertEquals(ImmutableMap.of("columns", "12", "gutter", "0"), manager.getParameters());
    assertEquals("BUILTIN/960_Fluid", manager.getGridLayout().getPath());
    assertEquals("false", manager.getGridLayout().getParameters().get("-print-frame"));
    assertEquals("None", manager.getCellLayout().getPath());
    // A component element also has a layout manager, whose grid layout is BUILTIN/CellContainer
    // rather than a 960 grid.
    assertEquals("BUILTIN/CellContainer", layouts.getLayoutManager(list).getGridLayout().getPath());
    // The nested second grid differs from the outer one: its "-print-frame" is "true" where the
    // outer one's is "false", and it lists "label" and "width" as attributes inherited from the
    // parent.
    LayoutManagerInfo inner = layouts.getLayoutManager(layout(e, "Grid").get(1));
    assertEquals("true", inner.getGridLayout().getParameters().get("-print-frame"));
    assertEquals(ImmutableList.of("label", "width"), inner.getParentInheritedAttributes());
  }

  // A layout asked for a component type follows the layout type asked; the component
  // layout file lies under the component type's folder.
  @Test
  public void layoutForAComponentType() {
    Explorer e = explorer();
    AbstractLayoutModelExplorer<?> layouts = e.layoutModel();
    Element page = e.getById("page1");
    // Asking from the page with component type "List" gives the same Acme/Table that the list
    // component element resolves to itself.
    assertEquals("Acme/Table", layouts.getLayout(page, LayoutType.COMPONENT, "List").getPath());
    // The component type also changes ATTRIBUTE lookups: "List" gives Acme/Plain and "Form" gives
    // Acme/Default.
    assertEquals("Acme/Plain", layouts.getLayout(page, LayoutType.ATTRIBUTE, "List").getPath());
    assertEquals("Acme/Default", layouts.getLayout(page, LayoutType.ATTRIBUTE, "Form").getPath());
    assertEquals(ImmutableMap.of("showLabel", "true"),
        layouts.getLayout(page, LayoutType.ATTRIBUTE, "List").getParameters());
    // The FRAME for a List is Acme/Frame when asked from the page but Mini/Card when asked from
    // the first cell, so the element the lookup starts from changes the result.
    assertEquals("Acme/Frame", layouts.getLayout(page, LayoutType.FRAME, "List").getPath());
    Element cell = layout(e, "Cell").get(0);
    assertEquals("Mini/Card", layouts.getLayout(cell, LayoutType.FRAME, "List").getPath());
    // Without a component type the returned info has a null component type.
    LayoutInfo cellFrame = layouts.getLayout(cell, LayoutType.FRAME);
    assertEquals("Acme/Frame", cellFrame.getPath());
    assertNull(cellFrame.getComponentType());
    // A COMPONENT layout file is looked up with the component type "List", while the ATTRIBUTE
    // file for a List is the plain two-argument lookup of Acme/Plain.
    assertEquals(e.styles().getLayoutFile("Acme/Table", LayoutType.COMPONENT, "List"),
        layouts.getLayoutFile(layout(e, "Component").get(0), LayoutType.COMPONENT));
    assertEquals(e.styles().getLayoutFile("Acme/Table", LayoutType.COMPONENT, "List"),
        layouts.getLayoutFile(page, LayoutType.COMPONENT, "List"));
    assertEquals(e.styles().getLayoutFile("Acme/Plain", LayoutType.ATTRIBUTE),
        layouts.getLayoutFile(page, LayoutType.ATTRIBUTE, "List"));
    // A PAGE layout cannot be asked for a component type, and the explorer rejects the call with
    // IllegalArgumentException.
    try {
      layouts.getLayout(page, LayoutType.PAGE, "List");
      fail();
    } catch (IllegalArgumentException expected) {
    }
  }

  // A translated path, an element's own manager type and parameters.
  @Test
  public void translatedLayoutsAndManagers() {
    // The explorer is built with a styling profile for Acme that maps "Acme/Boxed" to
    // "Acme/Simple", and only the Acme and BUILTIN style plugins are added.
    Explorer e = TestModels.builder(ProjectType.WEBPROJECT, "styled/web/project.xml")
        .stylingProfile(new TestStylingProfile("Acme", ImmutableMap.of("Acme/Boxed", "Acme/Simple")))
        .addStylePlugin("Acme", TestModels.resource("styles/Acme"))
        .addStylePlugin("BUILTIN", TestModels.resource("styles/BUILTIN")).build().getExplorer();
    AbstractLayoutModelExplorer<?> layouts = e.layoutModel();
    // Under the plain explorer this first cell resolves to Acme/Boxed; the profile's mapping turns
    // that into Acme/Simple.
    assertEquals("Acme/Simple", layouts.getLayout(layout(e, "Cell").get(0), LayoutType.CELL).getPath());
    Element page2 = e.getById("page2");
    // Setting the STANDARD manager type on page2 changes what getLayoutManager then reports, and a
    // standard manager has no grid layout.
    layouts.setLayoutManagerType(page2, LayoutManagerType.STANDARD);
    LayoutManagerInfo standard = layouts.getLayoutManager(page2);
    assertEquals(LayoutManagerType.STANDARD, standard.getType());
    assertNull(standard.getGridLayout());
    Element page1a = e.getById("page1a");
    // Of the parameters written, "columns" = "16" is kept and "x" is missing from the read-back,
    // while "gutter" = "0" stays present.
    layouts.setLayoutManagerParameters(page1a, LayoutManagerType.GRID, ImmutableMap.of("columns", "16", "x", "y"));
    assertEquals(ImmutableMap.of("columns", "16", "gutter", "0"), layouts.getLayoutManager(page1a).getParameters());
  }

  @Test
  public void findVisibilityAndDisableConditions() {
    Explorer e = explorer();
    AbstractLayoutModelExplorer<?> layouts = e.layoutModel();
    // The second cell's visibility refers to the conditional element ce1 and is not a variable
    // condition.
    ConditionInfo cell = layouts.getCondition(layout(e, "Cell").get(1), ConditionType.VISIBILITY);
    assertEquals(Optional.of("ce1"), cell.getConditionId());
    assertFalse(cell.isVariable());
    ConditionInfo component = layouts.getCondition(layout(e, "Component").get(0), ConditionType.VISIBILITY);
    // The string form shows a negated variable, for example "not(variable:var1)".
    assertEquals("not(variable:var1)", component.toString());
    ConditionInfo disabled = layouts.getCondition(layout(e, "Field").get(1), ConditionType.DISABLE);
    assertEquals("variable:var2", disabled.toString());
    ConditionInfo none = layouts.getCondition(layout(e, "Field").get(0), ConditionType.DISABLE);
    assertFalse(none.isPresent());
    // With the explicit FIELD layout type, an absent visibility condition is the very same shared
    // instance returned by noneOf, not just an equal one.
    assertSame(ConditionInfo.noneOf(ConditionType.VISIBILITY),
        layouts.getCondition(layout(e, "Field").get(0), LayoutType.FIELD, ConditionType.VISIBILITY));
    // A cell supports no DISABLE condition, so asking for one throws IllegalArgumentException.
    try {
      layouts.getCondition(layout(e, "Cell").get(0), ConditionType.DISABLE);
      fail();
    } catch (IllegalArgumentException expected) {
    }
  }

  // A conditional element whose script fails to hold leaves the attribute in force.
  @Test
  public void conditionalElementNotHolding() {
    Explorer e = explorer();
    Element field = layout(e, "Field").get(1);
    // Before this edit the second field's disable condition prints as "variable:var2"; once its
    // ConditionalFieldDisable script cannot hold, it prints as "ce2".
    field.element("ConditionalFieldDisable").setText("element.attributeValue('field') == 'other'");
    assertEquals("ce2", e.layoutModel().getCondition(field, ConditionType.DISABLE).toString());
  }

  @Test
  public void listLayoutElementsOfAPanel() throws Exception {
    Explorer e = explorer();
    AbstractLayoutModelExplorer<?> layouts = e.layoutModel();
    Element vc2 = e.getById("vc2");
    // Each getLayout… method takes an interaction element and returns the layout elements for it
    // in document order, and the "Placed" variants list what is laid out inside a panel.
    assertEquals(layout(e, "Component").subList(1, 2), layouts.getLayoutComponents(vc2));
    assertEquals(layout(e, "Field").subList(0, 1), layouts.getLayoutFieldsPlaced(vc2));
    assertEquals(layout(e, "Field").subList(1, 2), layouts.getLayoutFields(e.getById("fld2")));
    // One event, ev4, has two layout elements: the third and fourth layout events.
    assertEquals(layout(e, "Event").subList(2, 4), layouts.getLayoutEvents(e.getById("ev4")));
    assertEquals(layout(e, "Event").subList(3, 4), layouts.getLayoutEventsPlaced(vc2));
    assertEquals(layout(e, "SubPage"), layouts.getLayoutSubPages(e.getById("page1a")));
    assertEquals(layout(e, "Module"), layouts.getLayoutModules(e.getById("mod1")));
    assertEquals(ImmutableList.of(), layouts.getLayoutAttributesPlaced(vc2));
    // getLayoutElements of vc2 yields only its component, while the placed variant yields the
    // component, then the field, then the event placed inside it.
    assertEquals(layout(e, "Component").subList(1, 2), ImmutableList.copyOf(layouts.getLayoutElements(vc2)));
    assertEquals(ImmutableList.of(layout(e, "Component").get(1), layout(e, "Field").get(0), layout(e, "Event").get(3)),
        ImmutableList.copyOf(layouts.getLayoutElementsPlaced(vc2)));
    // The script function of the same name returns the two layout events of ev4 as a collection of
    // size 2.
    assertEquals(2, e.evaluateScript("getLayoutElements(getById('ev4')).size()", ImmutableMap.<String, Object>of()));
    assertEquals(layout(e, "Component").subList(0, 1),
        layouts.getLayoutComponentsByType(layout(e, "Cell").get(0), "List"));

    Element attribute = layout(e, "Attribute").get(0);
    // A layout attribute leads back to its view component vc1 and to its interaction element att2,
    // while a cell has no view component and yields an absent Optional.
    assertEquals(e.getById("vc1"), layouts.getViewComponent(attribute).get());
    assertEquals(e.getById("att2"), layouts.getInteractionElement(attribute).get());
    assertEquals(e.getById("page1a"), layouts.getSubPage(layout(e, "SubPage").get(0)).get());
    assertEquals(e.getById("mod1"), layouts.getModule(layout(e, "Module").get(0)).get());
    assertFalse(layouts.getViewComponent(layout(e, "Cell").get(0)).isPresent());
    // The ids follow the owner and a per-owner index. The second cell gives "page1_cell_1" (index
    // 1). The fourth event is the second of ev4's two layout events, giving "ev4_1". The page
    // keeps its own id "page1", and the fifth event becomes "page1_event_0".
    assertEquals("page1_cell_1", layouts.getLayoutId(layout(e, "Cell").get(1)));
    assertEquals("ev4_1", layouts.getLayoutId(layout(e, "Event").get(3)));
    assertEquals("page1", layouts.getLayoutId(e.getById("page1")));
    assertEquals("page1_event_0", layouts.getLayoutId(layout(e, "Event").get(4)));
    assertEquals("Customers", layouts.getTitle(layout(e, "Component").get(0)));
    assertEquals("Order", layouts.getTitle(layout(e, "Component").get(1)));
    // An interaction attribute is not a panel, so listing layout components for att2 throws
    // IllegalArgumentException.
    try {
      layouts.getLayoutComponents(e.getById("att2"));
      fail();
    } catch (IllegalArgumentException expected) {
    }
  }

  @Test
  public void listAvailablePartsAndSubmitEvents() throws Exception {
    Explorer e = explorer();
    AbstractLayoutModelExplorer<?> layouts = e.layoutModel();
    Element vc1 = e.getById("vc1");
    Element vc2 = e.getById("vc2");
    assertEquals(ImmutableList.of("att2", "att3"), layouts.getAvailableLayoutAttributeIds(vc1));
    assertEquals(ImmutableList.of("ev1"), layouts.getAvailableLayoutEventIds(vc1));
    // Passing the list's layout component instead of a view component gives the same available
    // event "ev1".
    assertEquals(ImmutableList.of("ev1"), layouts.getAvailableLayoutEventIds(layout(e, "Component").get(0)));
    assertEquals(ImmutableList.of("ev3", "ev4"), layouts.getAvailableLayoutEventIds(vc2));
    // A component without an eventOrder has no layout events by the built-in script.
    assertEquals(ImmutableList.of(), layouts.getAvailableLayoutEventIds(e.getById("vc4")));
    assertEquals(ImmutableList.of("fld1", "fld2"), layouts.getAvailableLayoutFieldIds(vc2));
    assertEquals(ImmutableList.of(), layouts.getAvailableLayoutAttributeIds(vc2));
    // Panel-level events are listed separately: page1 offers only "ev5".
    assertEquals(ImmutableList.of("ev5"), layouts.getAvailablePanelLayoutEventIds(e.getById("page1")));
    assertEquals(ImmutableList.of("ev3", "ev4"), layouts.getSubmitLayoutEventIds(vc2));
    Element field = layout(e, "Field").get(0);
    List<Element> events = layout(e, "Event");
    // The boolean flips the order: false returns the third layout event before the second, and
    // true returns them in document order.
    assertEquals(ImmutableList.of(events.get(2), events.get(1)), layouts.getSubmitLayoutEvents(field, false));
    assertEquals(ImmutableList.of(events.get(1), events.get(2)), layouts.getSubmitLayoutEvents(field, true));
    // The script functions return the same lists as the Java calls, with variables passed in
    // through the map.
    assertEquals(ImmutableList.of("ev1"), e.evaluateScript("getAvailableLayoutEventIds(getById('vc1'))",
        ImmutableMap.<String, Object>of()));
    assertEquals(ImmutableList.of(events.get(2), events.get(1)),
        e.evaluateScript("getSubmitLayoutEvents(field)", ImmutableMap.of("field", field)));
  }

  @Test
  public void expandLayoutElementsWithModelData() {
    Explorer e = explorer();
    AbstractLayoutModelExplorer<?> layouts = e.layoutModel();
    Element event = layouts.expandLayoutEvent(layout(e, "Event").get(0));
    assertEquals("Open", event.attributeValue("name"));
    assertEquals("true", event.attributeValue("newWindow"));
    // An attribute already set on the element wins over the model data, so re-expanding after
    // setting "newWindow" to "false" keeps "false".
    event.addAttribute("newWindow", "false");
    assertEquals("false", layouts.expandLayoutEvent(event).attributeValue("newWindow"));

    // The fifth event, whose id is built from the page, still expands with a localized label key
    // "event.Back".
    Element back = layouts.expandLayoutEvent(layout(e, "Event").get(4));
    assertEquals("event.Back", back.attributeValue("label"));
    assertEquals("true", back.attributeValue("localized"));

    Element field = layouts.expandLayoutField(layout(e, "Field").get(0));
    assertEquals("total", field.attributeValue("name"));
    assertEquals("script", field.attributeValue("expandedBy"));

    // Expanding an aggregate attribute fills in the operation "count", the role chain "r1", the
    // result type "integer" and a derived name "count(Order)".
    Element attribute = layouts.expandLayoutAttribute(layout(e, "Attribute").get(1));
    assertEquals("count", attribute.attributeValue("aggregateOp"));
    assertEquals("r1", attribute.attributeValue("roleChain"));
    assertEquals("integer", attribute.attributeValue("type"));
    assertEquals("count(Order)", attribute.attributeValue("name"));

    // An expanded component gets its unit tag, model name and label, along with child Attribute
    // and Events elements.
    Element list = layouts.expandLayoutComponent(layout(e, "Component").get(0));
    assertEquals("List", list.attributeValue("unitTagName"));
    assertEquals("Customer list", list.attributeValue("name"));
    assertEquals("Customers", list.attributeValue("label"));
    assertEquals("name", list.element("Attribute").attributeValue("name"));
    assertTrue(list.element("Events") != null);
  }

  // A manual event order puts the layout events of a component in that order.
  @Test
  public void expandingAppliesManualEventOrder() throws Exception {
    Explorer e = explorer();
    Element form = e.layoutModel().expandLayoutComponent(layout(e, "Component").get(1));
    List<String> order = Lists.newArrayList();
    // The "event" attributes of the expanded Event children are collected in order; the result
    // ev4, ev3 reverses the ev3, ev4 order that the available event ids report for vc2.
    for (Element event : Elements.elementIterable(form, "Event")) {
      order.add(event.attributeValue("event"));
    }
    assertEquals(ImmutableList.of("ev4", "ev3"), order);
    // Expanding through the script the already expanded form still reports "Form" as its unit tag.
    assertEquals("Form", e.evaluateScript("expandLayoutComponent(c).attributeValue('unitTagName')",
        ImmutableMap.of("c", form)));
  }
}
