/*
 * Tests a Context after it is built. Its setters swap the project, the index, plugins, the
 * database configuration, styles and target platforms, and an explorer taken earlier from the same
 * context reflects each change on its next call. Each setter drops cached values only for its own
 * realm, so results that belong to another realm stay cached. The later tests cover custom
 * properties set on the context and read from scripts as wr, the names that are refused, and
 * locating resources through a ResourceLocator.
 */
package com.cyderex.model.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.codehaus.groovy.runtime.InvokerHelper;
import org.dom4j.Document;
import org.junit.Test;

import com.google.common.base.Optional;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableBiMap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.cyderex.commons.transform.TransformException;
import com.cyderex.model.ProjectType;
import com.cyderex.model.query.cache.CacheInitializationException;
import com.cyderex.model.query.index.DocumentIndexerTraverser;
import com.cyderex.model.query.webold.OldWebExplorer;

import groovy.lang.MissingMethodException;

/**
 * Reconfigure a live context, custom context properties, locate shared
 * resources.
 */
public class ContextSettingsTest {

  /**
   * An empty immutable map, passed where a script needs no variables.
   */
  private static final Map<String, Object> NO_VARIABLES = ImmutableMap.of();

  @Test
  public void reconfigureALiveContext() throws Exception {
    Context context = TestModels.builder(ProjectType.WEBPROJECT, "oldweb/project.xml")
        .addComponentsPlugin(TestModels.resource("plugins/WebComponents"))
        .addStylePlugin("Acme", TestModels.resource("styles/Acme"))
        .databaseConfiguration(TestModels.resource("oldweb/dbtypes.xml")).targetPlatforms("java").build();
    OldWebExplorer explorer = context.getExplorer().asOldWeb();
    assertEquals("com.acme.store", explorer.dataMapping().getPackageName());
    assertTrue(explorer.viewComponentTypes().getDefined().contains("Form"));
    // Only checks that the HSQLDB configuration loads; the result is not used.
    explorer.databaseTypes().getConfiguration("HSQLDB");
    assertEquals(ImmutableSet.of("Acme"), explorer.styles().getConfigured());

    Document other = TestModels.parse("domainmodels/domain.xml");
    // The project and its index are set separately; the retriever comes from a
    // DocumentIndexerTraverser run over the same document.
    context.setProject(other.getRootElement());
    context.setElementRetriever(new DocumentIndexerTraverser().traverse(other).getIndex());
    // a retriever may come before any project
    Context late = Context.builder(ProjectType.WEBPROJECT, TestModels.resource("domainmodels")).build();
    late.setElementRetriever(context.getIndex());
    // late holds the very index object of the first context, not a copy.
    assertSame(context.getIndex(), late.getIndex());
    // The explorer taken before the swap now answers for the new project, so it reads the
    // context's current state on every call.
    assertEquals("com.cyderex.webapp", explorer.dataMapping().getPackageName());
    assertEquals("OrderLine", explorer.dataMapping().getClassName(explorer.getById("D")));
    context.setComponentsPluginDirs(ImmutableList.of(TestModels.resource("plugins/MobileComponents")));
    // Replacing the plugin list drops Form and the other web types; only the mobile ones remain.
    assertEquals(ImmutableSet.of("List", "Details"), explorer.viewComponentTypes().getDefined());
    context.setDatabaseConfigurationFile(Optional.of(TestModels.resource("domainmodels/dbtypes.xml")));
    assertEquals("Oracle", explorer.databaseTypes().getConfiguration("Oracle").attributeValue("name"));
    // setStylePluginDirs takes a bidirectional map from style name to directory.
    context.setStylePluginDirs(ImmutableBiMap.of("BUILTIN", TestModels.resource("styles/BUILTIN")));
    assertEquals(ImmutableSet.of("BUILTIN"), explorer.styles().getConfigured());
    context.setTargetPlatforms(ImmutableList.of("js"));
    // The script sees the new platforms as a set.
    assertEquals(ImmutableSet.of("js"), explorer.evaluateScript("getTargetPlatforms()", NO_VARIABLES));
  }

  @Test
  public void eachSetterDropsOnlyTheValuesOfItsRealm() {
    Context context = TestModels.builder(ProjectType.WEBPROJECT, "oldweb/project.xml").build();
    OldWebExplorer explorer = context.getExplorer().asOldWeb();
    // With no database configuration set, asking for one throws CacheInitializationException.
    try {
      explorer.databaseTypes().getConfiguration("Oracle");
      fail();
    } catch (CacheInitializationException expected) {
    }
    assertEquals("com.acme.store", explorer.dataMapping().getPackageName());
    // Editing the project element in place does not refresh values that are already cached.
    context.getProject().element("DomainModel").addAttribute("packageName", "org.changed");
    // another realm: the package name stays cached; its own realm: recomputed
    context.setDatabaseConfigurationFile(Optional.of(TestModels.resource("domainmodels/dbtypes.xml")));
    context.setProjectDir(TestModels.resource("domainmodels"));
    assertEquals("com.acme.store", explorer.dataMapping().getPackageName());
    // Setting the same project again is enough to recompute the values of the project realm.
    context.setProject(context.getProject());
    assertEquals("org.changed", explorer.dataMapping().getPackageName());
    // the cached failure went with the database realm
    assertEquals("Oracle", explorer.databaseTypes().getConfiguration("Oracle").attributeValue("name"));
    // The setter accepts an empty list, but getTargetPlatforms then throws IllegalStateException.
    context.setTargetPlatforms(ImmutableList.<String>of());
    try {
      context.getTargetPlatforms();
      fail();
    } catch (IllegalStateException expected) {
    }
  }

  @Test
  public void customContextProperties() throws Exception {
    Context context = TestModels.builder(ProjectType.WEBPROJECT, "oldweb/project.xml").build();
    Explorer explorer = context.getExplorer();
    // Custom properties are read from scripts as properties of wr, and an assignment in a script
    // writes back into the context.
    context.set("outputDir", "gen");
    assertEquals("gen", context.get("outputDir"));
    assertEquals(Optional.absent(), context.getOptional("missing"));
    assertEquals("gen/x", explorer.evaluateScript("wr.outputDir + '/x'", NO_VARIABLES));
    // wr.count = 5 stores 5 in the context, and the script's value is then 6.
    assertEquals(6, explorer.evaluateScript("wr.count = 5; wr.count + 1", NO_VARIABLES));
    assertEquals(5, context.get("count"));
    // Bean properties such as projectType are read through wr just like custom ones.
    assertEquals(ProjectType.WEBPROJECT, explorer.evaluateScript("wr.projectType", NO_VARIABLES));
  }

  @Test
  public void beanPropertyNamesAreRefused() throws Exception {
    Context context = TestModels.builder(ProjectType.WEBPROJECT, "oldweb/project.xml").build();
    try {
      // A name that matches a bean property apart from its first letter's case is still refused by
      // set.
      context.set("ProjectDir", new File("x"));
      fail();
    } catch (IllegalArgumentException expected) {
    }
    try {
      // getOptional refuses a bean property name as well, not only set.
      context.getOptional("batchMode");
      fail();
    } catch (IllegalArgumentException expected) {
    }
    try {
      // get on a name that was never set throws, where getOptional returns absent.
      context.get("missing");
      fail();
    } catch (RuntimeException expected) {
    }
    // a read-only bean property cannot be written from a script either
    for (String script : new String[] {"wr.explorer = null", "wr.optional"}) {
      try {
        context.getExplorer().evaluateScript(script, NO_VARIABLES);
        fail(script);
      } catch (TransformException expected) {
        // From a script the refusal arrives wrapped in TransformException, so its root cause is
        // checked.
        assertTrue(script, Throwables.getRootCause(expected) instanceof IllegalArgumentException);
      }
    }
    // a non-public method stays hidden, also when its one argument comes unwrapped
    try {
      // The cast to Object passes the string as one argument and not as an argument array; doGet
      // must still be missing for Groovy.
      InvokerHelper.getMetaClass(context).invokeMethod(context, "doGet", (Object) "outputDir");
      fail();
    } catch (MissingMethodException expected) {
    }
    // With tolerateMissingProperties, a missing property reads as null instead of failing.
    Context tolerant = TestModels.builder(ProjectType.WEBPROJECT, "oldweb/project.xml")
        .tolerateMissingProperties().build();
    assertNull(tolerant.getExplorer().evaluateScript("wr.missing", NO_VARIABLES));
  }

  @Test
  public void locateSharedResources() throws Exception {
    final File dir = TestModels.resource("domainmodels");
    // The anonymous locator maps names onto the domainmodels directory. It returns a jar: URL for
    // any .jar name and null for a missing file, and AbstractResourceLocator turns a file: URL
    // into a File.
    Context context = TestModels.builder(ProjectType.WEBPROJECT, "oldweb/project.xml")
        .resourceLocator(new AbstractResourceLocator() {
          @Override
          public URL locateResource(String resourceName) {
            File file = new File(dir, resourceName);
            try {
              if (resourceName.endsWith(".jar")) {
                return new URL("jar:" + file.toURI() + "!/x");
              }
              return file.exists() ? file.toURI().toURL() : null;
            } catch (MalformedURLException e) {
              throw new AssertionError(e);
            }
          }
        }).build();
    File dbtypes = new File(dir, "dbtypes.xml");
    // new File(dir, "/dbtypes.xml") treats the leading slash as part of a child path, so the name
    // still resolves under dir.
    assertEquals(dbtypes.toURI().toURL(), context.locateResource("/dbtypes.xml"));
    assertEquals(dbtypes, context.locateResourceFile("/dbtypes.xml"));
    // locateResourcePath returns the absolute path of the located file as a string.
    assertEquals(dbtypes.getAbsolutePath(), context.getExplorer().evaluateScript(
        "wr.locateResourcePath('/dbtypes.xml')", NO_VARIABLES));
    // A missing file gives a null URL and a .jar name gives a jar: URL; both are refused with
    // IllegalArgumentException.
    for (String notAFile : new String[] {"/missing.xml", "/lib.jar"}) {
      try {
        context.locateResourcePath(notAFile);
        fail(notAFile);
      } catch (IllegalArgumentException expected) {
      }
    }
    try {
      // A context built without a resource locator throws IllegalArgumentException from
      // locateResource.
      TestModels.builder(ProjectType.WEBPROJECT, "oldweb/project.xml").build().locateResource("/dbtypes.xml");
      fail();
    } catch (IllegalArgumentException expected) {
    }
  }
}
