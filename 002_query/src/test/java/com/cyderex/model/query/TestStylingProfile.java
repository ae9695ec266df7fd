package com.cyderex.model.query;

import java.util.Map;

import com.google.common.collect.ImmutableMap;
import com.cyderex.model.layout.LayoutType;

/**
 * A styling profile as a caller hands one in: a default style, a few translated layout paths and
 * the cell layouts it knows as framed stacks.
 */
public final class TestStylingProfile implements StylingProfile {

  private final String defaultStyle;
  private final Map<String, String> translatedPaths;

  public TestStylingProfile(String defaultStyle) {
    // No translated paths, so every lookup gives null.
    this(defaultStyle, ImmutableMap.<String, String>of());
  }

  public TestStylingProfile(String defaultStyle, Map<String, String> translatedPaths) {
    this.defaultStyle = defaultStyle;
    this.translatedPaths = translatedPaths;
  }

  /** The builder of the test model at the given path with the Acme and BUILTIN styles. */
  public static Context.Builder builder(com.cyderex.model.ProjectType type, String path) {
    // Every context built here has Acme as its default style and both Acme and BUILTIN as plugins.
    return TestModels.builder(type, path).stylingProfile(new TestStylingProfile("Acme"))
        .addStylePlugin("Acme", TestModels.resource("styles/Acme"))
        .addStylePlugin("BUILTIN", TestModels.resource("styles/BUILTIN"));
  }

  public String getDefaultStyle() {
    return defaultStyle;
  }

  public String getDefaultComponentsCssPath() {
    return null;
  }

  public String getTranslatedLayoutPath(String layoutName, LayoutType layoutType) {
    // Keyed by layout name only; the layout type is ignored.
    return translatedPaths.get(layoutName);
  }

  public boolean isTabularGridLayout(String layoutName) {
    return false;
  }

  public boolean isSimpleStackCellLayout(String layoutName) {
    return false;
  }

  public boolean isFramedStackCellLayout(String layoutName) {
    // Only qualified names ending in "/Boxed", such as "Acme/Boxed", count as framed stacks.
    return layoutName.endsWith("/Boxed");
  }
}
