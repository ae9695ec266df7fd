/*
 * Tests the expressions view: which context parameters, variables and activation expressions are
 * available at an element, and which of them an expression uses within a given page. Results are
 * compared as id lists, and one check calls the same functions through evaluateScript. A second
 * model checks variables used through a master container and variables used by a variable itself.
 */
package com.cyderex.model.query;

import static com.cyderex.model.query.TestModels.ids;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.dom4j.Element;
import org.junit.Test;

import com.google.common.collect.ImmutableMap;
import com.cyderex.model.ProjectType;

/**
 * Activation expressions and variables.
 */
public class ExpressionsExplorerTest {


  @Test
  public void activationExpressionsAndVariables() throws Exception {
    Explorer e = TestModels.explorer(ProjectType.WEBPROJECT, "oldweb/project.xml");
    ExpressionsExplorer expressions = e.expressions();
    Element list = e.getById("vc1");
    Element page = e.getById("page1");
    // Available context parameters are project-wide and take no element argument.
    assertEquals(Arrays.asList("UserCtxParam", "cp1", "cp2"), ids(expressions.getAvailableContextParameters()));
    assertEquals(Arrays.asList("var1"), ids(expressions.getAvailableVariables(list)));
    // vc1 sees expressions and its own variable together, in the order ce0, var1, ce1, ce2.
    assertEquals(Arrays.asList("ce0", "var1", "ce1", "ce2"), ids(expressions.getAvailableActivationExpressions(list)));
    assertEquals(Arrays.asList("var1"), ids(expressions.getComponentBasedVariables(list)));
    // ce1 holds its script as text, ce2 in the content file scripts/isVip.groovy
    for (String id : Arrays.asList("ce1", "ce2")) {
      // Both ways of storing a script must give the same result, var1 and cp2, when read within
      // page1.
      assertEquals(Arrays.asList("var1"), ids(expressions.getUsedVariables(e.getById(id), page)));
      assertEquals(Arrays.asList("cp2"), ids(expressions.getUsedContextParameters(e.getById(id), page)));
    }
    // The element wm sees only ce0.
    assertEquals(Arrays.asList("ce0"), ids(expressions.getAvailableActivationExpressions(e.getById("wm"))));
    // The script joins the text of the used-variable id list, [var1], with the size 1 of vc1's
    // available variables, giving [var1]1.
    assertEquals("[var1]1", e.evaluateScript(
        "getUsedVariables(getById('ce2'), getById('page1'))*.attributeValue('id').toString()"
        + " + getAvailableVariables(getById('vc1')).size()", ImmutableMap.<String, Object>of()));
  }

  @Test
  public void usedVariablesOfMasterContainerAndOfVariableExpressions() {
    Explorer e = TestModels.explorer(ProjectType.WEBPROJECT, "rules/project.xml");
    ExpressionsExplorer expressions = e.expressions();
    Element page = e.getById("p1");
    assertEquals(Arrays.asList("mv"), ids(expressions.getUsedVariables(e.getById("ce1"), page)));
    // a project-wide expression finds the variables of the panel that uses it
    assertEquals(Arrays.asList("pv"), ids(expressions.getUsedVariables(e.getById("ce2"), page)));
    assertEquals(Arrays.asList("pv"), ids(expressions.getAvailableVariables(e.getById("f1"))));
    Explorer old = TestModels.explorer(ProjectType.WEBPROJECT, "oldweb/project.xml");
    // Asking which variables a variable element uses returns that variable itself.
    assertEquals(Arrays.asList("var1"),
        ids(old.expressions().getUsedVariables(old.getById("var1"), old.getById("page1"))));
  }
}
