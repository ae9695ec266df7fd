/*
 * Pairs a plugin instance with a map of string variables; this pair is the unit that
 * PluginRegistry stores and selects. Id, version, directory and toString all delegate to the
 * instance.
 */
package com.cyderex.model.query.mobile.nativ;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableMap;
import com.cyderex.commons.base.Version;

import java.io.File;
import java.util.Map;

public final class PluginInstanceRequest {

  private final PluginInstance instance;
  private final Map<String, String> variables;

  public PluginInstanceRequest(PluginInstance instance) {
    // Uses an empty variable map when the caller supplies none.
    this(instance, ImmutableMap.<String, String> of());
  }

  public PluginInstanceRequest(PluginInstance instance, Map<String, String> variables) {
    this.instance = checkNotNull(instance);
    // copyOf takes a snapshot, so later changes to the caller's map are not seen. A null map, key
    // or value throws NullPointerException.
    this.variables = ImmutableMap.copyOf(variables);
  }

  public String getPluginId() {
    return getInstance().getPluginId();
  }

  public Version getPluginVersion() {
    return getInstance().getPluginVersion();
  }

  public File getDirectory() {
    return getInstance().getDirectory();
  }

  public PluginInstance getInstance() {
    return instance;
  }

  public Map<String, String> getVariables() {
    return variables;
  }

  @Override
  public String toString() {
    return instance.toString();
  }
}
