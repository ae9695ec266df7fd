package com.cyderex.model.query;



import com.cyderex.model.ProjectType;

/**
 * Test helper for jobs 21 to 35: the explorers over the jobs08 models, with the components plugin
 * dirs they read, and the ids of element lists.
 */
public final class Jobs08 {

  private Jobs08() {
  }

  public static Explorer oldWeb() {
    return TestModels.builder(ProjectType.WEBPROJECT, "jobs08/oldweb.xml")
        .addComponentsPlugin(TestModels.resource("plugins/WebComponents"))
        .addComponentsPlugin(TestModels.resource("jobs08/plugins")).build().getExplorer();
  }

  public static Explorer newWeb() {
    return TestModels.builder(ProjectType.WEB, "jobs08/newweb.xml")
        .addComponentsPlugin(TestModels.resource("plugins/WebComponents")).build().getExplorer();
  }

  public static Explorer mobile() {
    return TestModels.builder(ProjectType.MOBILE, "jobs08/mobile.xml")
        .addComponentsPlugin(TestModels.resource("plugins/MobileComponents"))
        .addComponentsPlugin(TestModels.resource("plugins/BuiltinComponents")).build().getExplorer();
  }

}
