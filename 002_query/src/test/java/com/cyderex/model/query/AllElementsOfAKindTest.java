/*
 * Loads test projects through TestModels and checks what the explorers' getAll* methods return,
 * compared as the id lists that TestModels.ids produces. The first test walks the old web project
 * through its web model explorer. The second uses the domain-model project to show that elements
 * are found by where they stand, at any depth, and not only inside one kind of container. Lists
 * are compared in order, so the expected lists follow the explorer's order and not the ids.
 */
package com.cyderex.model.query;

import static com.cyderex.model.query.TestModels.ids;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import com.google.common.collect.ImmutableMap;
import com.cyderex.model.ProjectType;
import com.cyderex.model.query.webold.OldWebExplorer;
import com.cyderex.model.query.webold.WebModelExplorer;

/**
 * List all elements of a kind through the getAll* methods of the explorers (index).
 */
public class AllElementsOfAKindTest {

  @Test
  public void listAllElementsOfAKind() throws Exception {
    OldWebExplorer explorer = TestModels.explorer(ProjectType.WEBPROJECT, "oldweb/project.xml").asOldWeb();
    WebModelExplorer im = explorer.webModel();
    assertEquals(Arrays.asList("ad1"), ids(im.getAllActionDefinitions()));
    assertEquals(Arrays.asList("act1"), ids(im.getAllActions()));
    assertEquals(Arrays.asList("le1"), ids(im.getAllFloatingEvents()));
    // Not sorted by id: fl11 follows fl1 and fl10 comes before fl7. A change in the order the
    // explorer walks the model changes this expected list.
    assertEquals(Arrays.asList("fl1", "fl11", "fl2", "fl3", "fl4", "fl5", "fl6", "fl10", "fl7", "fl8", "fl9"),
        ids(im.getAllFlows()));
    assertEquals(Arrays.asList("op1", "op2"), ids(im.getAllOperations()));
    assertEquals(Arrays.asList("ipd1", "spd1", "epd1"), ids(im.getAllPortDefinitions()));
    assertEquals(Arrays.asList("vr1"), ids(im.getAllValidationRules()));
    // vc9 comes first, again in the explorer's order and not by id.
    assertEquals(Arrays.asList("vc9", "vc1", "vc2", "vc3", "vc4", "vc5"), ids(im.getAllViewComponents()));
    assertEquals(Arrays.asList("area1"), ids(im.getAllAreas()));
    assertEquals(Arrays.asList("mc1"), ids(im.getAllMasterContainers()));
    assertEquals(Arrays.asList("page1", "page2"), ids(im.getAllTopPages()));
    assertEquals(Arrays.asList("alt1"), ids(im.getAllXorPages()));
    assertEquals(Arrays.asList("page2"), ids(im.getAllProtectedElements()));
    // Entrance candidates mix kinds: the site view, pages, an area, an action and a floating
    // event.
    assertEquals(Arrays.asList("sv1", "page1", "area1", "page2", "page3", "page4", "act1", "le1"),
        ids(im.getAllPossibleEntranceElements()));
    // The script calls the explorer's methods by name with no variables; classes and modules in
    // this project add up to four.
    assertEquals(4, explorer.evaluateScript("getAllDomainClasses().size() + getAllModules().size()",
        ImmutableMap.<String, Object>of()));
  }

  @Test
  public void elementsAreListedByWhereTheyStand() {
    Explorer explorer = TestModels.explorer(ProjectType.WEBPROJECT, "domainmodels/domain.xml");
    AbstractInteractionModelExplorer<?> im = explorer.intModel();
    // collectors and modules directly under their container, not in a bag
    assertEquals(Arrays.asList("mod"), ids(im.getAllModules()));
    assertEquals(Arrays.asList("wcc"), ids(im.getAllWRChainCollectors()));
    assertEquals(Arrays.asList("wpc"), ids(im.getAllWRPageCollectors()));
    assertEquals(Arrays.asList("pg"), ids(im.getAllTopPrimaryPanels()));
    // This project holds no view components, so the result is an empty list and not a failure.
    assertEquals(Collections.emptyList(), ids(im.getAllViewComponents()));
    // Narrowed to old web, the same project reports its site view as the only protected element.
    assertEquals(Arrays.asList("sv"), ids(explorer.asOldWeb().webModel().getAllProtectedElements()));
    // classes and packages at any depth of the domain model
    assertEquals(Arrays.asList("A", "B", "C", "V", "D", "E"), ids(explorer.domainModel().getAllDomainClasses()));
    assertEquals(Arrays.asList("p1", "p2", "p3"), ids(explorer.domainModel().getAllPackages()));
  }
}
