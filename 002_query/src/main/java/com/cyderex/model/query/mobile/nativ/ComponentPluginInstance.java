/*
 * Models a component plugin defined by a file under a plugins base. The global identifier joins
 * the base and the file name. The local identifier is the file name prefixed with "local:", and
 * two static helpers convert in both directions. Equality and hashing use only the global
 * identifier.
 */
package com.cyderex.model.query.mobile.nativ;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import java.io.File;

import org.dom4j.Element;

public final class ComponentPluginInstance extends AbstractLocalPluginInstance {

  private final String globalIdentifier;
  private final String localIdentifier;

  public ComponentPluginInstance(String nativePluginsBase, String nativePluginFileName,
      Element manifest, File directory) {
    super(nativePluginFileName, manifest, directory);
    checkNotNull(nativePluginsBase);
    // For example, base "plugins" and file "x.xml" give "comp-native-plugin:plugins:x.xml".
    globalIdentifier =
        "comp-native-plugin:" + nativePluginsBase + ":" + nativePluginFileName;
    localIdentifier = resolveLocalIdentifier(nativePluginFileName);
    // With assertions enabled, this checks the round trip. An empty file name fails here, because
    // resolveDefinitionFileName rejects a bare prefix.
    assert nativePluginFileName.equals(resolveDefinitionFileName(localIdentifier));
  }

  public static String resolveLocalIdentifier(String definitionFileName) {
    checkNotNull(definitionFileName);
    return "local:" + definitionFileName;
  }

  public static String resolveDefinitionFileName(String localIdentifier) {
    // Requires the prefix plus at least one character. "local:x.xml" gives "x.xml", while "local:"
    // or null throws IllegalArgumentException.
    checkArgument(localIdentifier != null && localIdentifier.startsWith("local:")
        && localIdentifier.length() > "local:".length(), "Invalid local indentifier %s",
        localIdentifier);
    return localIdentifier.substring("local:".length());
  }

  @Override
  public String getGlobalIdentifier() {
    return globalIdentifier;
  }

  @Override
  public String getLocalIdentifier() {
    return localIdentifier;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }

    if (!(obj instanceof ComponentPluginInstance)) {
      return false;
    }

    ComponentPluginInstance that = (ComponentPluginInstance) obj;

    // The base is part of the global identifier, so the same file under two bases gives unequal
    // instances.
    return globalIdentifier.equals(that.globalIdentifier);
  }

  @Override
  public int hashCode() {
    return globalIdentifier.hashCode();
  }
}
