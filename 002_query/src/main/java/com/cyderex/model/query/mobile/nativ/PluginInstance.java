/*
 * Describes a plugin read from a manifest: its global and local identifiers, plugin id and
 * version, optional name and description, and its manifest element and directory.
 */
package com.cyderex.model.query.mobile.nativ;

import com.google.common.base.Optional;
import com.cyderex.commons.base.Version;

import java.io.File;

import org.dom4j.Element;

public interface PluginInstance {

  /** Returns the global identifier of the plugin instance. */
  String getGlobalIdentifier();

  String getLocalIdentifier();

  String getPluginId();

  Version getPluginVersion();

  Optional<String> getName();

  Optional<String> getDescription();

  Element getManifest();

  File getDirectory();
}
