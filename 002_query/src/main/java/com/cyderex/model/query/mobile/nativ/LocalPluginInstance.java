package com.cyderex.model.query.mobile.nativ;

public interface LocalPluginInstance extends PluginInstance {

  /** Returns the file name of the plugin definition file. */
  String getDefinitionFileName();
}
