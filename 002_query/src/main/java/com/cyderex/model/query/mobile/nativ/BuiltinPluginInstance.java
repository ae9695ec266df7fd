/*
 * Models a plugin whose identifiers derive only from the manifest id. For example, id "camera"
 * gives "builtin-native-plugin:camera" and "builtin:camera".
 */
package com.cyderex.model.query.mobile.nativ;

import java.io.File;

import org.dom4j.Element;

public class BuiltinPluginInstance extends AbstractPluginInstance {

  private final String globalIdentifier;
  private final String localIdentifier;

  public BuiltinPluginInstance(Element manifest, File directory) {
    super(manifest, directory);
    globalIdentifier = "builtin-native-plugin:" + getPluginId();
    localIdentifier = "builtin:" + getPluginId();
  }

  @Override
  public String getGlobalIdentifier() {
    return globalIdentifier;
  }

  @Override
  public String getLocalIdentifier() {
    return localIdentifier;
  }

  /**
   * Only the global identifier is compared, so two instances with the same id but different
   * versions or directories are equal.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }

    if (!(obj instanceof BuiltinPluginInstance)) {
      return false;
    }

    BuiltinPluginInstance that = (BuiltinPluginInstance) obj;

    return globalIdentifier.equals(that.globalIdentifier);
  }

  @Override
  public int hashCode() {
    return globalIdentifier.hashCode();
  }
}
