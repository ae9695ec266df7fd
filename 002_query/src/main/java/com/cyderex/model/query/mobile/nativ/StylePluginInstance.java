/*
 * Models a style plugin defined by a file under a plugins base. The global identifier is
 * "style-native-plugin:" followed by the base and file name, joined by a colon. The local
 * identifier is "local:" plus the file name, which is the same scheme as component plugins.
 * Equality and hashing use only the global identifier.
 */
package com.cyderex.model.query.mobile.nativ;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import java.io.File;

import org.dom4j.Element;

public final class StylePluginInstance extends AbstractLocalPluginInstance {

  private final String globalIdentifier;
  private final String localIdentifier;

  public StylePluginInstance(String nativePluginsBase, String nativePluginFileName,
      Element manifest, File directory) {
    super(nativePluginFileName, manifest, directory);
    checkNotNull(nativePluginsBase);
    // For example, base "plugins" and file "s.xml" give "style-native-plugin:plugins:s.xml".
    globalIdentifier =
        "style-native-plugin:" + nativePluginsBase + ":" + nativePluginFileName;
    localIdentifier = resolveLocalIdentifier(nativePluginFileName);
    // With assertions enabled, this checks that the local identifier maps back to the file name.
    // An empty file name fails this check.
    assert nativePluginFileName.equals(resolveDefinitionFileName(localIdentifier));
  }

  public static String resolveLocalIdentifier(String definitionFileName) {
    checkNotNull(definitionFileName);
    return "local:" + definitionFileName;
  }

  public static String resolveDefinitionFileName(String localIdentifier) {
    // Accepts only "local:" followed by at least one character. "local:s.xml" yields "s.xml",
    // while null or a bare "local:" throws IllegalArgumentException.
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

    if (!(obj instanceof StylePluginInstance)) {
      return false;
    }

    StylePluginInstance that = (StylePluginInstance) obj;

    // Instances of other plugin kinds are never equal to this one, even when the base and file
    // name match.
    return globalIdentifier.equals(that.globalIdentifier);
  }

  @Override
  public int hashCode() {
    return globalIdentifier.hashCode();
  }
}
