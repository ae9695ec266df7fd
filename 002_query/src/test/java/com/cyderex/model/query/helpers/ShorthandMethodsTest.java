/*
 * Checks the shorthand helpers through the explorer's template and script evaluation on the old
 * web sample: one template printing several results on one line, and scripts calling safeSubList,
 * the type and predicate checks, and getFilePath.
 */
package com.cyderex.model.query.helpers;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

import com.google.common.collect.ImmutableMap;
import com.cyderex.model.ProjectType;
import com.cyderex.model.query.Explorer;
import com.cyderex.model.query.TestModels;

/**
 * The shorthand helpers, bound by Helpers' mixin, called from templates and scripts.
 */
public class ShorthandMethodsTest {

  private static final Map<String, Object> NO_VARIABLES = ImmutableMap.of();

  private final Explorer explorer = TestModels.explorer(ProjectType.WEBPROJECT, "oldweb/project.xml");

  private Object eval(String script) throws Exception {
    return explorer.evaluateScript(script, NO_VARIABLES);
  }

  @Test
  public void shorthandHelpersInATemplate() throws Exception {
    // The template's text is trimmed before comparing.
    assertEquals("OrderItem orderItem java.math.BigDecimal [b, c] true out/Foo.txt",
        explorer.evaluateTemplate(TestModels.resource("domainmodels/shorthand.template"), NO_VARIABLES).getText().trim());
  }

  @Test
  public void safeSubListTakesOneBasedRanges() throws Exception {
    String list = "[1, 2, 3, 4, 5]";
    // Each pair is a range argument and what it yields from [1, 2, 3, 4, 5]: positions count from
    // 1, '2..9' is cut at the list end, a reversed range is empty, and null or a range with two
    // separators gives the whole list.
    String[][] cases = {{"'2-3'", "[2, 3]"}, {"'..2'", "[1, 2]"}, {"'4..'", "[4, 5]"},
        {"'3'", "[3]"}, {"'2..9'", "[2, 3, 4, 5]"}, {"'4..2'", "[]"}, {"null", "[1, 2, 3, 4, 5]"},
        {"'1..2..3'", "[1, 2, 3, 4, 5]"}};
    for (String[] c : cases) {
      // The range argument is also the assertion message, so a failing case names itself.
      assertEquals(c[0], c[1], eval("safeSubList(" + list + ", " + c[0] + ")").toString());
    }
  }

  @Test
  public void typeAndPredicateHelpersTakeAttributeValues() throws Exception {
    assertEquals("[true, false, true, false, true]", eval("[isLocalizedType('decimal'), isDateTimeType('boolean'),"
        + " isNumericType('float'), isBinaryType('password'), isUnaryPredicate('notEmpty')]").toString());
    // getFilePath joins folder, name and suffix as given.
    assertEquals("gen/src/A.java", eval("getFilePath('gen/src/', 'A', '.java')"));
  }
}
