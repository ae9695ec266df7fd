/*
 * Builds a mobile explorer with three components plugin folders and checks which native plugin
 * instances it sees. Builtin instances are visible in every scope, and local instances are
 * filtered by component type, event type or style. Lookups by identifier inside a scope throw
 * IllegalArgumentException when the instance is not in that scope. The second test lists the
 * instances that elements and layout resources require. It then feeds them to a PluginRegistry,
 * which keeps one selected instance per plugin id.
 */
package com.cyderex.model.query.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.cyderex.model.ProjectType;
import com.cyderex.model.query.TestModels;
import com.cyderex.model.query.TestStylingProfile;
import com.cyderex.model.query.layout.resources.Resource;
import com.cyderex.model.query.mobile.nativ.LocalPluginInstance;
import com.cyderex.model.query.mobile.nativ.PluginInstance;
import com.cyderex.model.query.mobile.nativ.PluginInstanceRequest;
import com.cyderex.model.query.mobile.nativ.PluginRegistry;

/**
 * Native plugin instances of the built-in, components and style plugins, and the
 * ones elements and layout resources require.
 */
public class NativePluginsExplorerTest {

  /**
   * Every test builds a fresh explorer from the same project; the builtin camera's directory
   * checked below lies under the BuiltinComponents folder added here.
   */
  private static MobileExplorer explorer() {
    return TestStylingProfile.builder(ProjectType.MOBILE, "styled/mobile/project.xml")
        .addComponentsPlugin(TestModels.resource("plugins/MobileComponents"))
        .addComponentsPlugin(TestModels.resource("plugins/BuiltinComponents"))
        .addComponentsPlugin(TestModels.resource("styled/plugins/Mobile")).build().getExplorer().asMobile();
  }

  /**
   * Flattens instances into a hash set of "localIdentifier version" strings, so comparisons ignore
   * order and duplicates; for example the builtin camera becomes "builtin:com.example.camera
   * 1.4.0".
   */
  private static Set<String> ids(Collection<PluginInstance> instances) {
    Set<String> result = Sets.newHashSet();
    for (PluginInstance instance : instances) {
      result.add(instance.getLocalIdentifier() + " " + instance.getPluginVersion());
    }
    return result;
  }

  @Test
  public void discoverNativePluginInstances() throws Exception {
    MobileExplorer e = explorer();
    NativePluginsExplorer plugins = e.nativePlugins();
    // Both builtins appear in every scoped result below, so each expectation is this set joined
    // with the local instances visible in that scope.
    Set<String> builtins = ImmutableSet.of("builtin:com.example.camera 1.4.0", "builtin:com.example.accelerometer 0.9.1");
    assertEquals(builtins, ids(plugins.getAvailableGlobally()));
    // getAvailable is the union of the builtins and all four local instances; each narrower query
    // below returns a subset of it.
    assertEquals(Sets.union(builtins, ImmutableSet.of("local:scanner 2.1.0", "local:camera-new 2.0.0",
        "local:accel.zip 0.9.1", "local:acme-theme-plugin 1.0.0")), ids(plugins.getAvailable()));
    assertEquals(Sets.union(builtins, ImmutableSet.of("local:scanner 2.1.0")),
        ids(plugins.getAvailableToComponentType("List")));
    assertEquals(Sets.union(builtins, ImmutableSet.of("local:camera-new 2.0.0", "local:accel.zip 0.9.1")),
        ids(plugins.getAvailableToComponentType("Gallery")));
    assertEquals(Sets.union(builtins, ImmutableSet.of("local:scanner 2.1.0")),
        ids(plugins.getAvailableToEventType("ShakeEvent")));
    assertEquals(Sets.union(builtins, ImmutableSet.of("local:acme-theme-plugin 1.0.0")),
        ids(plugins.getAvailableToStyle("Acme")));
    // The style named BUILTIN gets only the builtins, while Acme also gets its own theme plugin.
    assertEquals(builtins, ids(plugins.getAvailableToStyle("BUILTIN")));

    PluginInstance camera = plugins.getBuiltin("com.example.camera");
    assertEquals(Optional.of("Camera"), camera.getName());
    // A builtin's global identifier is the plugin id with a builtin-native-plugin prefix, unlike
    // the builtin: form of its local identifier.
    assertEquals("builtin-native-plugin:com.example.camera", camera.getGlobalIdentifier());
    assertEquals(TestModels.resource("plugins/BuiltinComponents/NativePlugins/camera").getCanonicalFile(),
        camera.getDirectory());
    PluginInstance accelerometer = plugins.getBuiltin("com.example.accelerometer");
    assertTrue(new File(accelerometer.getDirectory(), "plugin.xml").isFile());
    assertEquals("accelerometer", accelerometer.getDirectory().getName());
    // The local accel.zip instance resolves to the same directory as the builtin accelerometer, so
    // two distinct instances can share one directory.
    assertEquals(accelerometer.getDirectory(),
        plugins.getAvailableToComponentType("Gallery", "local:accel.zip").getDirectory());
    PluginInstance scanner = plugins.getAvailableToComponentType("List", "local:scanner");
    assertEquals(Optional.of("Scans barcodes"), scanner.getDescription());
    assertEquals("scanner", ((LocalPluginInstance) scanner).getDefinitionFileName());
    // Looking up a builtin through its builtin: identifier inside a component scope returns an
    // instance equal to the one getBuiltin gives.
    assertEquals(camera, plugins.getAvailableToComponentType("List", "builtin:com.example.camera"));
    PluginInstance theme = plugins.getAvailableToStyle("Acme", "local:acme-theme-plugin");
    // A style plugin's global identifier embeds the canonical path of the style folder and then
    // the definition name, separated by colons.
    assertEquals("style-native-plugin:" + TestModels.resource("styles/Acme").getCanonicalPath()
        + ":acme-theme-plugin", theme.getGlobalIdentifier());
    assertEquals("com.example.camera", e.evaluateScript("getBuiltinNativePlugin('com.example.camera').pluginId",
        ImmutableMap.<String, Object>of()));
    // The scanner is visible to List but not to Gallery, so this lookup must throw instead of
    // returning null.
    try {
      plugins.getAvailableToComponentType("Gallery", "local:scanner");
      fail();
    } catch (IllegalArgumentException expected) {
    }
    try {
      // getBuiltin throws for an id that no builtin has, even though a local scanner plugin
      // exists.
      plugins.getBuiltin("com.example.scanner");
      fail();
    } catch (IllegalArgumentException expected) {
    }
  }

  @Test
  public void requiredNativePluginsAndOneVersionEach() throws Exception {
    MobileExplorer e = explorer();
    NativePluginsExplorer plugins = e.nativePlugins();
    PluginInstance camera = plugins.getBuiltin("com.example.camera");
    PluginInstance scanner = plugins.getAvailableToComponentType("List", "local:scanner");
    // Required instances come back as an ordered list: vc1 needs the scanner before the camera,
    // and the identifier query below repeats that order.
    assertEquals(ImmutableList.of(scanner, camera), plugins.getRequiredByElement(e.getById("vc1")));
    assertEquals(ImmutableList.of(camera), plugins.getRequiredByElement(e.getById("vc2")));
    assertEquals(ImmutableList.of(plugins.getBuiltin("com.example.accelerometer")),
        ImmutableList.copyOf(plugins.getRequiredByElement(e.getById("ev1"))));
    // vc3 requires camera-new 2.0.0 rather than the builtin camera 1.4.0; the check goes through
    // ids, so the collection's order is not asserted.
    Collection<PluginInstance> gallery = plugins.getRequiredByElement(e.getById("vc3"));
    assertEquals(ImmutableSet.of("local:camera-new 2.0.0"), ids(gallery));
    Resource nativeResource = e.styles().getAvailableResources("Acme").get("acme-native");
    Collection<PluginInstance> theme = plugins.getRequiredByLayoutResource(nativeResource);
    assertEquals(ImmutableSet.of("local:acme-theme-plugin 1.0.0"), ids(theme));
    // A layout resource that needs no native plugin yields an empty list rather than null.
    assertEquals(ImmutableList.of(),
        plugins.getRequiredByLayoutResource(e.styles().getAvailableResources("Acme").get("jquery")));
    assertEquals(2, e.evaluateScript("getRequiredNativePlugins(getById('vc1')).size()",
        ImmutableMap.<String, Object>of()));
    assertEquals(ImmutableList.of("local:scanner", "builtin:com.example.camera"),
        e.mobileModel().getRequiredNativePluginInstanceIdentifiers(e.getById("vc1")));

    // The registry first gets vc1's scanner and camera 1.4.0 as requests with the variables
    // mode=full, and then plain instances: camera-new 2.0.0, the theme plugin and vc2's camera.
    PluginRegistry registry = PluginRegistry.create();
    registry.addAll(Lists.transform(ImmutableList.copyOf(plugins.getRequiredByElement(e.getById("vc1"))),
        new Function<PluginInstance, PluginInstanceRequest>() {
          public PluginInstanceRequest apply(PluginInstance instance) {
            return new PluginInstanceRequest(instance, ImmutableMap.of("mode", "full"));
          }
        }));
    for (PluginInstance instance : Iterables.concat(gallery, theme, plugins.getRequiredByElement(e.getById("vc2")))) {
      registry.add(instance);
    }
    List<String> selected = Lists.newArrayList();
    for (PluginInstance instance : registry.getSelectedInstances()) {
      selected.add(instance.getPluginId() + " " + instance.getPluginVersion());
    }
    // Only one instance per plugin id remains, and the ids are listed alphabetically. Camera
    // appears at 2.0.0, from camera-new, not at the 1.4.0 that was registered first.
    assertEquals(ImmutableList.of("com.acme.theme 1.0.0", "com.example.camera 2.0.0", "com.example.scanner 2.1.0"),
        selected);
    // Index 2 is com.example.scanner in the order above, which is the only selected plugin
    // registered with mode=full; camera 1.4.0 also had those variables but was not selected.
    assertEquals(ImmutableMap.of("mode", "full"), Lists.newArrayList(registry.getSelected()).get(2).getVariables());
  }
}
