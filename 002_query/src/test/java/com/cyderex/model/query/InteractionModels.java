package com.cyderex.model.query;



import com.cyderex.model.ProjectType;

/**
 * Test helper: the explorers over the old-web, new-web and mobile interaction models of the
 * "interaction" test resources, with the components plugin dirs they read.
 */
public final class InteractionModels {

  /**
   * Not instantiable; only the static factories are meant to be used.
   */
  private InteractionModels() {
  }

  /**
   * Of the three models, only the old-web one also reads the interaction plugins folder, so its
   * plug-in component types exist only here.
   */
  public static Explorer oldWeb() {
    return TestModels.builder(ProjectType.WEBPROJECT, "interaction/oldweb.xml")
        .addComponentsPlugin(TestModels.resource("plugins/WebComponents"))
        .addComponentsPlugin(TestModels.resource("interaction/plugins")).build().getExplorer();
  }

  public static Explorer newWeb() {
    return TestModels.builder(ProjectType.WEB, "interaction/newweb.xml")
        .addComponentsPlugin(TestModels.resource("plugins/WebComponents")).build().getExplorer();
  }

  /**
   * The mobile model also reads the builtin components folder.
   */
  public static Explorer mobile() {
    return TestModels.builder(ProjectType.MOBILE, "interaction/mobile.xml")
        .addComponentsPlugin(TestModels.resource("plugins/MobileComponents"))
        .addComponentsPlugin(TestModels.resource("plugins/BuiltinComponents")).build().getExplorer();
  }

}
