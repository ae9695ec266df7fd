/*
 * Reads the common plugin metadata once, at construction, from a dom4j manifest element, and keeps
 * that element and the plugin directory for later use. The id and version come from attributes and
 * are mandatory. The name and description come from child elements and are optional. Identifiers
 * are left to subclasses, and toString also relies on them. Every concrete getter is final, so
 * subclasses cannot change the parsed values.
 */
package com.cyderex.model.query.mobile.nativ;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.cyderex.commons.base.Version;
import com.cyderex.model.mobile.problems.InvalidNativePluginException;

import java.io.File;

import javax.annotation.Nullable;

import org.dom4j.Element;

abstract class AbstractPluginInstance implements PluginInstance {

  private final String pluginId;
  private final Version pluginVersion;
  private final @Nullable String name;
  private final @Nullable String description;

  private final Element manifest;
  private final File directory;

  protected AbstractPluginInstance(Element manifest, File directory) {
    this.manifest = checkNotNull(manifest);
    this.directory = checkNotNull(directory);

    // The id and version attributes are mandatory; a missing or empty value makes construction
    // fail with InvalidNativePluginException.
    pluginId = this.manifest.attributeValue("id");
    if (Strings.isNullOrEmpty(pluginId)) {
      throw new InvalidNativePluginException("No plugin id found in manifest file");
    }

    String versionString = this.manifest.attributeValue("version");
    if (Strings.isNullOrEmpty(versionString)) {
      throw new InvalidNativePluginException("No plugin version found in manifest file");
    }
    pluginVersion = Version.of(versionString);

    // Takes the text of a child element whose local name is "name", ignoring namespace. No match
    // yields "", which becomes null, so getName is absent. The name is not trimmed, so a
    // whitespace-only name stays present.
    name = Strings.emptyToNull(manifest.valueOf("*[local-name(.) = 'name']"));
    // Unlike the name, the description is trimmed first, so a whitespace-only description also
    // ends up absent.
    description =
        Strings.emptyToNull(manifest.valueOf("*[local-name(.) = 'description']").trim());
  }

  @Override
  public abstract String getGlobalIdentifier();

  @Override
  public abstract String getLocalIdentifier();

  @Override
  public final String getPluginId() {
    return pluginId;
  }

  @Override
  public final Version getPluginVersion() {
    return pluginVersion;
  }

  @Override
  public final Optional<String> getName() {
    return Optional.fromNullable(name);
  }

  @Override
  public final Optional<String> getDescription() {
    return Optional.fromNullable(description);
  }

  @Override
  public final Element getManifest() {
    return manifest;
  }

  @Override
  public final File getDirectory() {
    return directory;
  }

  /**
   * Delegates to the subclass's global identifier, so it can be called only after the subclass
   * constructor has set it.
   */
  @Override
  public String toString() {
    return getGlobalIdentifier();
  }
}
