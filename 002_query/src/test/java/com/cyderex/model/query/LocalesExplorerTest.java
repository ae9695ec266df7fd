/*
 * Checks how the locales explorer finds the default locale, its ISO code and its patterns per data
 * type, using two test models. A pattern can be asked by a DataType constant or by a type name
 * string, and a type without a pattern gives an empty string. The same queries are also run
 * through script functions. A locale that cannot yield an ISO code raises a
 * MalformedModelException.
 */
package com.cyderex.model.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.dom4j.Element;
import org.junit.Test;

import com.google.common.collect.ImmutableMap;
import com.cyderex.model.ProjectType;
import com.cyderex.model.domain.DataType;
import com.cyderex.model.problems.MalformedModelException;

/**
 * Locales and patterns.
 */
public class LocalesExplorerTest {

  @Test
  public void localesAndPatterns() throws Exception {
    Explorer e = TestModels.explorer(ProjectType.WEBPROJECT, "oldweb/project.xml");
    LocalesExplorer locales = e.locales();
    // The default locale is the very element lcl1, not a copy.
    Element english = locales.getDefault();
    assertSame(e.getById("lcl1"), english);
    assertEquals("en_US", locales.getISOCode(english));
    assertEquals("MM/dd/yyyy", locales.getPattern(english, DataType.DATE));
    assertEquals("MM/dd/yyyy HH:mm", locales.getPattern(english, "timestamp"));
    assertEquals("#,##0.00", locales.getPattern(english, DataType.DECIMAL));
    assertEquals("#0", locales.getPattern(english, DataType.INTEGER));
    assertEquals("yes|no", locales.getPattern(english, "boolean"));
    // A type with no pattern on the locale gives "" rather than null, which is true for TIME here
    // and for the sub type "st1" in this model.
    assertEquals("", locales.getPattern(english, DataType.TIME));
    assertEquals("", locales.getPattern(english, "st1"));
    assertEquals("#,##0.###", locales.getPattern(e.getById("lcl2"), DataType.FLOAT));
    // The script joins the default locale's code "en_US", a space and lcl2's date pattern, so the
    // result is "en_US dd/MM/yyyy".
    assertEquals("en_US dd/MM/yyyy", e.evaluateScript("getISOCode(getDefaultLocale()) + ' '"
        + " + getLocalePattern(getById('lcl2'), 'date')", ImmutableMap.<String, Object>of()));
  }

  @Test
  public void subTypePatternsDeviceDefaultsAndCodes() {
    Explorer e = TestModels.explorer(ProjectType.WEBPROJECT, "rules/project.xml");
    LocalesExplorer locales = e.locales();
    Element french = locales.getDefault();
    assertEquals("fr", locales.getISOCode(french));
    // In this model the sub type "st1" has its own pattern "dd.MM", while "date" has none.
    assertEquals("dd.MM", locales.getPattern(french, "st1"));
    assertEquals("", locales.getPattern(french, "date"));
    // Here lcl2 cannot yield an ISO code, which surfaces as MalformedModelException.
    try {
      locales.getISOCode(e.getById("lcl2"));
      fail();
    } catch (MalformedModelException expected) {
    }
  }
}
